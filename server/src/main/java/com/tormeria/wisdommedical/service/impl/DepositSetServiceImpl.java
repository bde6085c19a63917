/*
 * Saves a deposit amount per organization. setDeposit writes the request's moneys onto every
 * DepositSet row that matches its organCode, then returns success.
 */
package com.tormeria.wisdommedical.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.mapper.DepositSetMapper;
import com.tormeria.wisdommedical.model.DepositSet;
import com.tormeria.wisdommedical.service.DepositSetService;
import com.tormeria.wisdommedical.vo.SetDepositVo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: 设置医院押金金额
 */
@Service
public class DepositSetServiceImpl implements DepositSetService {

    @Autowired
    DepositSetMapper depositSetMapper;
    @Override
    public BaseResponse setDeposit(SetDepositVo setDepositVo) {
        // Only moneys is set. MyBatis-Plus skips null fields by default, so the other columns stay
        // untouched.
        DepositSet depositSet = DepositSet.builder().moneys(setDepositVo.getMoneys()).build();
        // The update count is ignored, so a request that matches no row still returns success.
        depositSetMapper.update(depositSet, Wrappers.<DepositSet>lambdaUpdate().eq(DepositSet::getOrganCode,setDepositVo.getOrganCode()));
        return BaseResponse.success();
    }
}
