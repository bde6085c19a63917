package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.pojo.YB.BaseMoveResponse;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.CreatePayMedicalOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ExpenseDetailsRequest;
import com.tormeria.wisdommedical.pojo.YB.MoveUploadInfoResponse;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderRequest;
import com.tormeria.wisdommedical.pojo.YB.QueryMedicalSettlementOrderResponse;
import com.tormeria.wisdommedical.pojo.YB.ResultResponse;

/**
 * @ClassName: MedicalService
 */
public interface MedicalService {

    /**
     * 上传医疗费用明细
     *
     * @param request
     * @return
     */
    ResultResponse<BaseMoveResponse<MoveUploadInfoResponse>> uploadExpenseDetails(ExpenseDetailsRequest request) throws Exception;

    /**
     * 医保结算预下单
     *
     * @param request
     * @return
     */
    ResultResponse<BaseMoveResponse<CreatePayMedicalOrderResponse>> medicalInsurancePreSettlement(CreatePayMedicalOrderRequest request);

    /**
     * 医保结算预下单的反结算
     * @param request
     * @return
     */
    String  medicalRevokeorder(CreatePayMedicalOrderRequest request);


    /**
     * 查询医保结算单
     * @param request
     * @return
     */
    ResultResponse<BaseMoveResponse<QueryMedicalSettlementOrderResponse>> queryMedicalSettlementOrder(QueryMedicalSettlementOrderRequest request);


}
