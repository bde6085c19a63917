package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.BizContent;
import com.tormeria.wisdommedical.pojo.vo.WxPayCallBackVo;
import com.tormeria.wisdommedical.pojo.vo.WxPayOrderStatusVo;

/**
 * @ClassName: WechatPayService
 */
public interface WechatPayService {

    /**
     * 支付回调处理
     */
    String payNotify(WxPayCallBackVo wxPayCallBackVo);

    /**
     * 微信支付 - 统一下单接口
     * @param bizContent
     * @return
     */
    BaseResponse handlePay(BizContent bizContent);

    /**
     * 查询微信订单状态
     * @param vo
     * @return
     */
    BaseResponse getPayOrderStatus(WxPayOrderStatusVo vo);
}
