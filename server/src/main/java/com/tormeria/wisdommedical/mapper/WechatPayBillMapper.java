package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.WechatPayBill;

import org.apache.ibatis.annotations.Mapper;

/**
 * 支付账单(往来账)
 */
@Mapper
public interface WechatPayBillMapper extends BaseMapper<WechatPayBill> {

}
