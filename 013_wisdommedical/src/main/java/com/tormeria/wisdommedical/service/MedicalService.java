package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.MoveUploadInfoRequest;
import com.tormeria.wisdommedical.pojo.YB.MoveUploadInfoResponse;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.RefundOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.RefundOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;

/**
 * Only uploadExpenseDetails declares a checked exception, and it is a broad Exception. Revoking
 * takes the same request type as pre-settlement and returns a plain String. Query and refund
 * results come wrapped in ResultResponse<BaseMoveResponse<...>>.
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
