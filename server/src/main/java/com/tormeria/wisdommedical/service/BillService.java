package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.wisdommedical.exception.BillException;
import com.tormeria.wisdommedical.pojo.YB.YbWeChatTransactionBill;
import com.tormeria.wisdommedical.pojo.vo.repsvo.BillRespVo;
import com.tormeria.wisdommedical.pojo.vo.SelfFundedBill;
import com.tormeria.wisdommedical.pojo.vo.outreach.DailyBillDetailItemsResVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.DailyBillDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.TotalDailyBillDetailResVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.TotalDailyBillReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.BillReqVO;
import com.tormeria.wisdommedical.pojo.vo.reqvo.SelfFundedBillReqVO;

import java.util.List;

/**
 * 账单信息管理接口
 *
 */
public interface BillService {
    /**
     * 根据挂号订单编号查询账单信息
     *
     * @param appointIds 挂号订单编号列表
     * @return 账单列表
     * @throws BillException 账单异常
     */
    List<BillRespVo> getAppointmentBillByReceptId(List<String> appointIds) throws BillException;

    /**
     * 根据门诊订单编号查询账单信息
     *
     * @param receptionId 门诊订单编号列表
     * @return 账单列表
     * @throws BillException 账单异常
     */
    List<BillRespVo> getOutPatientBillByReceptId(List<String> receptionId) throws BillException;

    /**
     * 查询医院账单信息
     *
     * @param ids 同为患者挂号或预约信息
     */
    BaseResponse<List<BillRespVo>> hospitalReconciliation(List<String> ids);


    /**
     * 获取当前门诊患者今日订单汇总信息接口
     *
     * @param totalDailyBillReqVO 门诊患者今日订单汇总接口请求类
     */
    TotalDailyBillDetailResVO getOutPatientTotalBill(TotalDailyBillReqVO totalDailyBillReqVO);

    /**
     * 获取当前在院患者今日订单汇总信息接口
     *
     * @param totalDailyBillReqVO 在院患者今日订单汇总接口请求类
     */
    TotalDailyBillDetailResVO getInHospTotalBill(TotalDailyBillReqVO totalDailyBillReqVO);

    /**
     * 查询门诊患者当前日期消费详细信息列表
     *
     * @param dailyBillDetailReqVO 患者订单详细信息请求vo
     * @return 账单信息列表
     */
    List<DailyBillDetailItemsResVO> getOutPatientDetailBill(DailyBillDetailReqVO dailyBillDetailReqVO);

    /**
     * 查询在院患者当前日期消费详细信息列表
     *
     * @param dailyBillDetailReqVO 患者订单详细信息请求vo
     * @return 账单信息列表
     */
    List<DailyBillDetailItemsResVO> getInHospDetailBill(DailyBillDetailReqVO dailyBillDetailReqVO);
    /**
     * 获取微信医保流水信息
     *
     * @param billReqVO 微信医保流水信息
     * @return 微信医保缴费流水
     */
    FrontResponse<List<YbWeChatTransactionBill>> getWxYbBillRecord(BillReqVO billReqVO);


    /**
     * 获取自费患者缴费信息
     *
     * @param  selfFundedBillReqVO 自费患者缴费信息
     */
    FrontResponse<List<SelfFundedBill>> getSelfFundedBillRecord(
        SelfFundedBillReqVO selfFundedBillReqVO);
}
