package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;

/**
 * 退款回调 Service
 *
 */
public interface RefundCallBackService {

    /**
     * 第三方支付平台门诊退款回调处理
     *
     * @param refundNotifyVo
     * @throws OutpatientPaymentException
     */
    void outpatientRefundCallBack(ResponseRefundNotifyRestVo refundNotifyVo) throws OutpatientPaymentException;

    /**
     * 第三方支付平台住院退款回调处理
     *
     * @param refundNotifyVo
     * @throws InHospitalException
     */
    void inHospitalRefundCallBack(ResponseRefundNotifyRestVo refundNotifyVo) throws InHospitalException;

    /**
     * 第三方支付平台预约退款回调处理
     *
     * @param refundNotifyVo
     * @throws AppointmentException
     */
    void appointRefundCallBack(ResponseRefundNotifyRestVo refundNotifyVo) throws AppointmentException;

    /**
     * 第三方支付平台当日挂号退款回调处理
     *
     * @param refundNotifyVo
     * @throws AppointmentException
     */
    void dayRegistRefundCallBack(ResponseRefundNotifyRestVo refundNotifyVo) throws AppointmentException;

    /*
     * 回调医院退款错误处理逻辑
     */
    void returnHisPayCallBack(ResponseRefundNotifyRestVo refundNotifyVo)
            throws AppointmentException, OutpatientPaymentException, InHospitalException;

    /**
     * 第三方支付平台病案复印退款回调处理
     *
     * @param refundNotifyVo
     * @throws AppointmentException
     */
    void caseCopyRefundCallBack(ResponseRefundNotifyRestVo refundNotifyVo) throws AppointmentException;
}
