/*
 * Looks up the hospital configuration row for the requested organ code and returns it. When a row
 * exists, the lookup also reconfigures the app: it copies the order timeout into RabbitMqUtils and
 * the default day count into ScheduleServiceImpl. Both are static fields that other code shares,
 * so a successful fetch changes behaviour elsewhere.
 */
package com.tormeria.wisdommedical.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.mapper.THospitalConfigMapper;
import com.tormeria.wisdommedical.model.THospitalConfig;
import com.tormeria.wisdommedical.service.THospitalConfigService;
import com.tormeria.wisdommedical.util.RabbitMqUtils;
import com.tormeria.wisdommedical.vo.GetHospitalConfigVo;

import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 医院配置表 服务实现类
 * </p>
 */
@Service
public class THospitalConfigServiceImpl  implements THospitalConfigService {


    @Resource
    private THospitalConfigMapper tHospitalConfigMapper;
    @Override
    public BaseResponse<THospitalConfig> selectHospitalConfig(GetHospitalConfigVo getHospitalConfigVo) {

        THospitalConfig tHospitalConfig =tHospitalConfigMapper.selectOne(Wrappers.<THospitalConfig>lambdaQuery()
                .eq(THospitalConfig::getOrganCode,getHospitalConfigVo.getOrganCode()));


        if (Objects.nonNull(tHospitalConfig)){

            String expirationTime = tHospitalConfig.getExpirationTime();

            // The expiration time is stored as a string of minutes and turned into milliseconds,
            // so "30" becomes 30*1000*60 = 1800000. A non-numeric value throws
            // NumberFormatException.
            RabbitMqUtils.ORDER_TIME_OUT_TIME = Integer.parseInt(expirationTime)*1000*60;

            ScheduleServiceImpl.defaultDay = Integer.valueOf(tHospitalConfig.getHowManyDays());
            return BaseResponse.success(tHospitalConfig);

        }
        // A missing row is still a success, with a null body, and the static settings are left
        // unchanged.
        return BaseResponse.success(null);
    }
}
