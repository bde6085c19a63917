/*
 * Declares the refund operations a service implementation must provide: refunds for appointments,
 * outpatient and inpatient charges, refunds pushed through the HIS outreach interface, withdrawing
 * a registration number, an ICBC HIS refund, and lookup of refund records by a timestamp string.
 * It holds no state and fixes no call order. Callers choose a method by request type and read the
 * result from its response wrapper.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.AppointmentRefundException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutreachException;
import com.tormeria.wisdommedical.model.InpatientPayorderEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRefundReq;
import com.tormeria.wisdommedical.pojo.vo.RefundRequest;
import com.tormeria.wisdommedical.pojo.vo.RefundResponse;
import com.tormeria.wisdommedical.pojo.vo.outreach.GetRefundRecordRes;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachRequest;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachResponse;
import com.tormeria.wisdommedical.pojo.vo.outreach.RefundReq;
import com.tormeria.wisdommedical.pojo.vo.outreach.RefundReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.HisRefundICBCReqVo;

import java.util.List;

/**
 * Results come in three wrapper families (RefundResponse, OutreachResponse, BaseResponse), so the
 * handling depends on the method called. Several methods declare checked domain exceptions that
 * callers must catch or rethrow.
 */
public interface RefundService {

    /**
     * 预约退款
     */
     RefundResponse<String> appointmentRefund(RefundRequest<AppointmentRefundReq> refundRequest, int registerId)
            throws AppointmentRefundException;

    /**
     * HIS 退款
     */
    OutreachResponse<String> refundforHis(OutreachRequest<RefundReqVO> refundReq) throws OutreachException;


    /**
     * 门诊退款
     */
    OutreachResponse<String> outpatientRefundForHis(OutreachRequest<RefundReqVO> refundReq) throws OutreachException;


    /**
     * 住院退款
     */
    OutreachResponse<String> inHospitalRefundForHis(OutreachRequest<RefundReqVO> refundReq) throws OutreachException;


    /**
     * 撤销退号
     */
    BaseResponse<String> withdrawNumber(RefundReq refundReq) throws AppointmentException;

    /**
     * 门诊退款
     */
    BaseResponse<String> outPatientRefund(RefundReq refundReq);


    /**
     * 住院退款
     */
    BaseResponse<String> inHospitalRefund(RefundReq refundReq, InpatientPayorderEntity payOrder) throws InHospitalException;

    /**
     * 获取退款记录
     */
    List<GetRefundRecordRes> getRefundRecords(String timestamp);

    /**
     * Unlike withdrawNumber and inHospitalRefund, this declares no checked exception, so any
     * failure must come back inside the BaseResponse or as an unchecked exception.
     */
    BaseResponse<String> icbcHisRefund(HisRefundICBCReqVo hisRefundICBCReqVo);
}
