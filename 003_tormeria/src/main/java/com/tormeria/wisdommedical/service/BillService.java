package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.exception.BillException;
import com.tormeria.wisdommedical.pojo.vo.BillRespVo;
import com.tormeria.wisdommedical.pojo.vo.outreach.DailyBillDetailItemsResVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.DailyBillDetailReqVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.TotalDailyBillDetailResVO;
import com.tormeria.wisdommedical.pojo.vo.outreach.TotalDailyBillReqVO;

import java.util.List;

/**
 * 账单Service.
 *
 */

public interface BillService {

    /**
     * 功能描述: 根据受理ID列表查询挂号账单详情列表
     *
     * @param receptIdList 受理id
     * @return
     */
    List<BillRespVo> getAppointmentBillByReceptId(List<String> receptIdList) throws BillException;

    /**
     * 功能描述: 根据受理ID列表查询门诊账单详情列表
     *
     * @param receptIdList 受理id
     * @return
     */
    List<BillRespVo> getOutPatientBillByReceptId(List<String> receptIdList) throws BillException;

    /**
     * 功能描述: 根据医院对账
     *
     * @param payOrderCodeList 支付单号
     * @return
     */
    BaseResponse<List<BillRespVo>> hospitalReconciliation(List<String> payOrderCodeList);

    /**
     * 功能描述:每日流水总额(门诊).
     *
     * @param
     * @return
     */
    TotalDailyBillDetailResVO getOutPatientTotalBill(TotalDailyBillReqVO totalDailyBillReqVO);

    /**
     * 功能描述:每日流水总额(住院).
     *
     * @param
     * @return
     */
    TotalDailyBillDetailResVO getInHospTotalBill(TotalDailyBillReqVO totalDailyBillReqVO);

    /**
     * 功能描述: 门诊缴费每日流水详情列表.
     *
     * @param
     * @return
     */
    List<DailyBillDetailItemsResVO> getOutPatientDetailBill(DailyBillDetailReqVO dailyBillDetailReqVO);

    /**
     * 功能描述: 住院缴费每日流水详情列表.
     *
     * @param
     * @return
     */
    List<DailyBillDetailItemsResVO> getInHospDetailBill(DailyBillDetailReqVO dailyBillDetailReqVO);
}
