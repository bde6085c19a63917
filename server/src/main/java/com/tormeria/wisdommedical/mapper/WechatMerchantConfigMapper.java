package com.tormeria.wisdommedical.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.wisdommedical.model.WechatMerchantConfig;

import org.apache.ibatis.annotations.Mapper;

/**
 * 商户配置表
 */
@Mapper
public interface WechatMerchantConfigMapper extends BaseMapper<WechatMerchantConfig> {

}
