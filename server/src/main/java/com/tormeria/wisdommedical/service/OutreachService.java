/*
 * Declares the outward-facing operations for outpatient refunds, daily summary bills, daily detail
 * bills, and order lookup by payment trade number or outpatient order number.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.OutreachException;
import com.tormeria.wisdommedical.pojo.vo.outreach.DailyBillDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.DailyBillDetailResVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachRequest;
import com.tormeria.wisdommedical.pojo.vo.outreach.OutreachResponse;
import com.tormeria.wisdommedical.pojo.vo.outreach.QueryOrderReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.QueryOrderResVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.RefundReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.TotalDailyBillReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.TotalDailyBillResVO;

/**
 * Every method takes an OutreachRequest that wraps a typed body and returns an OutreachResponse
 * with a typed payload. Each method also declares the checked OutreachException, so callers must
 * catch or rethrow it as well as read the response.
 */
public interface OutreachService {

    /**
     * 门诊缴费退款操作
     *
     * @param req 请求体参数
     * @return 退款结果
     * @throws OutreachException
     */
    OutreachResponse<String> refundForHis(OutreachRequest<RefundReqVO> req)throws OutreachException;

    /**
     * @Title: getTotalDailyBill
     * @Description: 获取日终汇总账单
     * @Param: queryBill 入参
     * @Return: OutreachResponse 对账日终数据
     */
    OutreachResponse<TotalDailyBillResVO> getTotalDailyBill(OutreachRequest<TotalDailyBillReqVO> queryBill)throws OutreachException;
    /**
     * @Title: getDailyDetailBill
     * @Description: 获取日终明细账单
     * @Param: queryBill 入参
     * @Return: OutreachResponse 对账日终明细数据
     */
    OutreachResponse<DailyBillDetailResVO> getDailyDetailBill(OutreachRequest<DailyBillDetailReqVO> queryBill)throws OutreachException;

    /**
     * 根据交易单号（微信，支付宝），门诊缴费单号查询门诊缴费信息
     * @param queryOrderReqVO
     * @return
     */
    OutreachResponse<QueryOrderResVO> queryOrder(OutreachRequest<QueryOrderReqVO> queryOrderReqVO)throws OutreachException;



}
