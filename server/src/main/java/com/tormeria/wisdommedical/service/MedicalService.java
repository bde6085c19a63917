/*
 * Declares the medical insurance operations: uploading fee details for inpatient settlement and
 * for outpatient registration, pre-settling, revoking a payment, querying a settlement and
 * refunding. Most calls return a ResultResponse wrapping a BaseMoveResponse of the specific
 * response type. Revoking returns a plain String instead, which the insurance delayed-order
 * receiver compares against a fixed failure message. Only the two upload calls declare checked
 * exceptions.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ExpenseDetailsRequest;
import com.tormeria.wisdommedical.pojo.YB.MoveUploadInfoResponse;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.RefundOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.RefundOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;

/**
 * 医保相关
 */
public interface MedicalService {



    /**
     * 住院结算上传费用明细信息
     * @param expenseDetailsRequest expenseDetailsRequest
     * @return ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>>
     */
    ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>> uploadExpenseDetails(ExpenseDetailsRequest expenseDetailsRequest) throws Exception;

    /**
     * 门诊挂号上传费用明细信息
     * @param expenseDetailsRequest expenseDetailsRequest
     * @return ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>>
     */
    ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>> uploadRegisterExpenseDetails(ExpenseDetailsRequest expenseDetailsRequest) throws Exception;

    /**
     * 医保结算预结算订单
     * @return ResultResponse<BaseMoveResponse<CreatePayMedicalOrderResponse>>
     */
    ResultResponse<BaseMoveResponse<CreatePayMedicalOrderResponse>> medicalInsurancePreSettlement(CreatePayMedicalOrderRequest request);

    /**
     * 医保缴费撤销接口
     */
    String medicalRevokeorder(CreatePayMedicalOrderRequest request);


    /**
     * Looks up a settlement order with the given query request. Like pre-settlement and refund it
     * declares no checked exception, so failures come back inside the returned wrapper or as
     * runtime exceptions.
     */
    ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> queryMedicalSettlementOrder( QueryMedicalSettlementOrderRequest request);

    /**
     * 退款单
     * @param request
     * @return
     */
    ResultResponse<BaseMoveResponse<RefundOrderResponse>> refundOrder(RefundOrderRequest request);
}
