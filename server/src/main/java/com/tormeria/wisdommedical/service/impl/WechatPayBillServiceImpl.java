package com.tormeria.wisdommedical.service.impl;

import com.tormeria.wisdommedical.service.WechatPayBillService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 微信账单 服务实现类
 * </p>
 *
 */
@Service
public class WechatPayBillServiceImpl implements WechatPayBillService {

}
