package com.tormeria.wisdommedical.service.impl;

import com.tormeria.wisdommedical.service.WechatMerchantConfigService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 商户配置 服务实现类
 * </p>
 *
 */
@Service
public class WechatMerchantConfigServiceImpl implements WechatMerchantConfigService {

}
