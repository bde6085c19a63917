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
     * 订单退款接口
     * @param payRefund 退款请求
     */
    BaseResponse orderRefunds(PayRefunVo payRefund);

    /**
     * 订单异常状态查询
     * @param payRefund 查询请求（身份证号）
     */
    BaseResponse getStatus(PayRefunVo payRefund);

}
