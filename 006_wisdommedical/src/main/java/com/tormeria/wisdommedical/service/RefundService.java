package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.AppointmentRefundException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.exception.OutreachException;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRefundReq;
import com.tormeria.wisdommedical.pojo.vo.RefundRequest;
import com.tormeria.wisdommedical.pojo.vo.RefundResponse;
import com.tormeria.wisdommedical.pojo.vo.outreach.HisRefundReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachRequest;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachResponse;
import com.tormeria.wisdommedical.pojo.vo.outreach.RefundReqVO;

/**
 * @Description 第三方支付平台退款
 *
 */
public interface RefundService {

    /**
     * 预约挂号退款接口-第三方支付平台
     *
     * @return RefundResponse
     * @throws AppointmentRefundException 预约退款异常
     */
    RefundResponse<String> appointmentRefund(RefundRequest<AppointmentRefundReq> appointmentRefundRequest, int refundType) throws AppointmentRefundException;


    /**
     * 退款接口
     *
     * @throws OutreachException 外联异常
     */
    OutreachResponse<String> refundforHis(OutreachRequest<RefundReqVO> refundRequest) throws OutreachException;

    /**
     * 门诊退款接口
     */
    OutreachResponse<String> outpatientRefundForHis(OutreachRequest<RefundReqVO> refundRequest) throws OutreachException;

    /**
     * 住院退款接口
     */
    OutreachResponse<String> inHospitalRefundForHis(OutreachRequest<RefundReqVO> refundRequest) throws OutreachException;

    /*
     *回调医院退款错误处理逻辑
     */
    OutreachResponse<String> returnHisPay(HisRefundReqVO hisRefundReqVO) throws OutreachException, AppointmentException, OutpatientPaymentException;
}
