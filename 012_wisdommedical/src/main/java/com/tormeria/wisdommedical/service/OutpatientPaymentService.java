/*
 * Declares the outpatient payment operations. They cover admission items, insurance fee items, pay
 * items, the prescription order list and the detail of a paid order, paying a prescription, the
 * information shown after a successful payment, and two refunds keyed by outpatient id. Failure
 * handling varies by method: some declare OutpatientPaymentException, some declare plain
 * Exception, and the refunds declare neither and return a BaseResponse instead.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.HisClinicFeeYbMasterRes;
import com.tormeria.his.model.outpatient.GetYbAdmissionReq;
import com.tormeria.his.model.outpatient.items.GetAdmissionItems;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.vo.repsvo.GetPayItemRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderDetailRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderRespVO;
import com.tormeria.wisdommedical.pojo.vo.repsvo.PaySuccessInfoRespVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetAdmissionReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.GetPayItemReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutpatientPaymentReqVO;

import java.util.List;

/**
 * The methods are grouped in the order of a visit: look up what is owed, list and pay the orders,
 * show the success details, then refund if needed. Both refunds are documented as full refunds
 * with no partial amount and no handling fee. outPatientRefundNew additionally takes a money
 * string, whose format and use are set by the implementation. Callers of getYbAdmission,
 * getPayItem and getOutpatientSucssessDetail must handle plain Exception, not only the outpatient
 * exception.
 */
public interface OutpatientPaymentService {
    /**
     * 查询订单状态
     *
     * @param getAdmissionReqVO
     * @return
     */
    List<GetAdmissionItems> getAdmission(GetAdmissionReqVO getAdmissionReqVO) throws OutpatientPaymentException;

    /**
     * 医保查询缴费项目
     *
     * @param getYbAdmissionReq
     * @return
     * @throws Exception
     */
    HisClinicFeeYbMasterRes getYbAdmission(GetYbAdmissionReq getYbAdmissionReq) throws Exception;

    /**
     * 查询缴费项目
     *
     * @param getPayItemReqVO
     * @return
     */
    GetPayItemRespVO getPayItem(GetPayItemReqVO getPayItemReqVO) throws Exception;


    /**
     * 门诊处方列表
     *
     * @Param: [outpatientPaymentOrderReqVO]
     * @return: java.util.List<com.tormeria.wisdommedical.pojo.vo.repsvo.OutpatientPaymentOrderRespVO>
     */
    List<OutpatientPaymentOrderRespVO> getOutpatientPaymentOrder(OutpatientPaymentOrderReqVO outpatientPaymentOrderReqVO) throws OutpatientPaymentException;
    /**
     * 门诊处方成功查询明细
     *
     */
    OutpatientPaymentOrderDetailRespVO getOutpatientSucssessDetail(OutpatientPaymentOrderDetailReqVO outpatientPaymentOrderDetailReqVO) throws Exception;

    /**
     * 门诊处方缴费
     */
    BaseResponse<String> outpatientPayment(OutpatientPaymentReqVO outpatientPaymentReqVO) throws OutpatientPaymentException;

    /**
     * 缴费成功跳转
     */
    PaySuccessInfoRespVO getPaySuccessInfo(String outPatientId) throws OutpatientPaymentException;

    /***
     * description: 门诊公共退款接口（无局部退、无手续费退）
     */
    BaseResponse<String> outPatientRefund(String outPatientId);

    /***
     * description: 门诊公共退款接口新（无局部退、无手续费退）
     */
    BaseResponse<String> outPatientRefundNew(String outPatientId,String money);


}
