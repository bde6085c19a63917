package com.tormeria.wisdommedical.service;

/**
 * @ClassName: WechatPayBillService
 */
public interface WechatPayBillService {
}
