package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.pojo.vo.PayRefunVo;

/**
 * 支付业务层
 * @Description：对第三方支付服务进行二次调用
 *
 */
public interface PaymentBusinessService {

    /**
     * 微信退款接口
     * @param payRefund 退款请求
     */
    BaseResponse orderWeChatRefunds(PayRefunVo payRefund);

}
