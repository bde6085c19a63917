/*
 * Declares the outpatient payment flow. It lists admissions, then fetches the pending pay items,
 * creates a payment order and pays it. It can also query orders, show a paid order, ask the HIS
 * for order status and read the success information. getPayInfo and getPaySuccessInfo both look up
 * an order by the same String orderNo. outPatHisOrderStatusQuery reuses AppointOrderStatusRes from
 * the his package rather than a type specific to outpatient payment.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.appoint.AppointOrderStatusRes;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetAdmissionRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetPayInfoRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetPayItemRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderDetailRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PaySuccessInfoRespVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.CreateOutpatientPaymentReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetPayItemReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentReqVO;

import java.util.List;

/**
 * Every method but createOutpatientPayment declares OutpatientPaymentException.
 * createOutpatientPayment declares none, so failures there can only reach the caller unchecked.
 * outpatientPayment both returns BaseResponse and declares the exception, so a caller must handle
 * both channels.
 */
public interface OutpatientPaymentService {
    /**
     * 获取就诊列表
     * */
    List<GetAdmissionRespVO> getAdmission(GetAdmissionReqVO getAdmissionReqVO) throws OutpatientPaymentException;

    /**
     * 获取待缴退费清单
     * */
    GetPayItemRespVO getPayItem(GetPayItemReqVO getPayItemReqVO) throws OutpatientPaymentException;

    /**
     * 生成门诊缴费订单
     * */
    String createOutpatientPayment(CreateOutpatientPaymentReqVO createOutpatientPaymentReqVO);

    /**
     * 门诊缴费订单查询
     * */
    List<OutpatientPaymentOrderRespVO> getOutpatientPaymentOrder(OutpatientPaymentOrderReqVO outpatientPaymentOrderReqVO) throws OutpatientPaymentException;

    /**
      * 门诊缴费订单查看
     */
    OutpatientPaymentOrderDetailRespVO getOutpatientSucssessDetail(OutpatientPaymentOrderDetailReqVO outpatientPaymentOrderDetailReqVO) throws OutpatientPaymentException;

    /**
     * 获取待缴订单
     * */
    GetPayInfoRespVO getPayInfo(String orderNo) throws OutpatientPaymentException;

    /**
     * 门诊缴费
     * */
    BaseResponse<String> outpatientPayment(OutpatientPaymentReqVO appointmentOutPatientPayVoReq) throws OutpatientPaymentException;


    /**
     * 查询门诊缴费退费订单状态
     */
    AppointOrderStatusRes outPatHisOrderStatusQuery(String hosCode,String hisOrderNo) throws OutpatientPaymentException;



    /**
     * Uses the same String orderNo key as getPayInfo and returns a PaySuccessInfoRespVO.
     */
    PaySuccessInfoRespVO getPaySuccessInfo(String orderNo) throws OutpatientPaymentException;
}
