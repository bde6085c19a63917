/*
 * Declares outpatient settlement calls: expense upload, pre-settlement creation, its revocation,
 * settlement query and refund. medicalRevokeorder takes the same CreatePayMedicalOrderRequest as
 * medicalInsurancePreSettlement. The query and refund results arrive as a ResultResponse wrapping
 * a BaseMoveResponse.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.pojo.yb.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.yb.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.yb.CreatePayMedicalOrderResponse;
import com.tormeria.wisdommedical.pojo.yb.MoveUploadInfoRequest;
import com.tormeria.wisdommedical.pojo.yb.MoveUploadInfoResponse;
import com.tormeria.wisdommedical.pojo.yb.QueryMedicalSettlementOrderRequest;
import com.tormeria.wisdommedical.pojo.yb.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.yb.RefundOrderRequest;
import com.tormeria.wisdommedical.pojo.yb.RefundOrderResponse;
import com.tormeria.wisdommedical.pojo.yb.ResultResponse;

/**
 * Only uploadExpenseDetails declares a checked exception, so callers of the other four methods
 * need no try/catch for checked exceptions.
 */
public interface MedicalService {

    /**
     * 交易上传门诊费用上传
     * @param request
     * @return
     */
    MoveUploadInfoResponse uploadExpenseDetails(MoveUploadInfoRequest request) throws Exception;


    /**
     * 交易创建门诊预结算
     * @param request
     * @return
     */
    CreatePayMedicalOrderResponse medicalInsurancePreSettlement(CreatePayMedicalOrderRequest request);


    /**
     * 门诊撤销预结算
     * @param request
     * @return
     */
    String medicalRevokeorder(CreatePayMedicalOrderRequest request);


    /**
     * 交易查询门诊结算信息
     * @param request
     * @return
     */
    ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> queryMedicalSettlementOrder(QueryMedicalSettlementOrderRequest request);

    /**
     * 退款单
     * @param request
     * @return
     */
    ResultResponse<BaseMoveResponse<RefundOrderResponse>> refundOrder(RefundOrderRequest request);
}
