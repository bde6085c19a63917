package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.IcbcPayConfigEntity;
import com.tormeria.wisdommedical.pojo.icbc.IcbcPaymentConversion;
import com.tormeria.wisdommedical.pojo.icbc.IcbcRequestRefundOrderVo;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineOrderqryResponseV1;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineRefundqryResponseV1;

/**
 * 工商银行专用支付接口
 *
 */
public interface IcbcPaySerivce {
    /**
     * 工行通用支付接口
     */
    BaseResponse<String> icbcGeneralPayment(IcbcPaymentConversion request,IcbcPayConfigEntity config);

    /**
     * 工行订单编号查询
     */
    CardbusinessAggregatepayB2cOnlineOrderqryResponseV1 icbcOrderQry(IcbcPayConfigEntity config,String hiscode,String orderId);

    /**
     * 工行退费请求
     */
    boolean  icbcSendRefund(IcbcRequestRefundOrderVo icbcRequestRefundOrderVo, IcbcPayConfigEntity icbcPayConfigEntity);

    /**
     * 工行退费查询请求
     */
    CardbusinessAggregatepayB2cOnlineRefundqryResponseV1 icbcRefundQuery(IcbcPayConfigEntity config,String businessRefundid,String commaddr,String orderId);


}
