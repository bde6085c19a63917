package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.BillException;
import com.tormeria.wisdommedical.pojo.vo.CheckOrderReqVo;
import com.tormeria.wisdommedical.pojo.vo.CheckOrderResVo;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordPageResult;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordReqVo;
import com.tormeria.wisdommedical.pojo.vo.OutPatientOrderRecordPageResult;
import com.tormeria.wisdommedical.pojo.vo.OutPatientOrderRecordVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.DowOutPatientOrderReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutPatientOrderRecordReqVo;

/**
 * description:OrderService
 *
 **/
public interface OrderService {
    /**
     * 预约挂号订单记录
     */
    OrderRecordPageResult getAppointmentOrderList(OrderRecordReqVo orderRecordReqVo);

    /**
     * 检查预约挂号订单是否可以退费
     */
    CheckOrderResVo checkAppointmentOrderWhetherRefund(CheckOrderReqVo checkOrderReqVo) throws BillException;


    /**
     * 门诊缴费订单记录
     */
    OutPatientOrderRecordPageResult getOutPatientOrderList(OutPatientOrderRecordReqVo outPatientOrderRecordReqVo);

    /**
     * 门诊缴费详情
     */
    OutPatientOrderRecordVo getOutPatientOrderDetail(String recordId);

    /**
     * 检查门诊缴费订单是否可以退费
     */
    CheckOrderResVo checkOutPatientOrderWhetherRefund(CheckOrderReqVo checkOrderReqVo) throws BillException;

    /**
     * 与his下载单据到文件服务
     *
     * @param reqVo
     */
    void dowOutPatientOrderList(DowOutPatientOrderReqVo reqVo);
}
