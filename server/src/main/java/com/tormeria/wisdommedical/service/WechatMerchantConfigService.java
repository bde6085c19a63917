package com.tormeria.wisdommedical.service;

/**
 * @ClassName: WechatMerchantConfigService
 */
public interface WechatMerchantConfigService {
}
