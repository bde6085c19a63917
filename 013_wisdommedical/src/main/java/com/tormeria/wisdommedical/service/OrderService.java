/*
 * Declares order-record queries for two businesses, appointment registration and outpatient
 * payment. Each side has a paged list query built from its own request VO and a refund check that
 * takes a CheckOrderReqVo, returns a CheckOrderResVo and declares BillException.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.wisdommedical.exception.BillException;
import com.tormeria.wisdommedical.pojo.vo.CheckOrderReqVo;
import com.tormeria.wisdommedical.pojo.vo.CheckOrderResVo;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordPageResult;
import com.tormeria.wisdommedical.pojo.vo.OrderRecordReqVo;
import com.tormeria.wisdommedical.pojo.vo.OutPatientOrderRecordPageResult;
import com.tormeria.wisdommedical.pojo.vo.OutPatientOrderRecordVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.OutPatientOrderRecordReqVo;

/**
 * @Description 查询表相关接口
 */
public interface OrderService {

    /**
     * 获取预约挂号订单记录
     * @param orderRecordReqVo
     * @return
     */
    OrderRecordPageResult getAppointmentOrderList(OrderRecordReqVo orderRecordReqVo);


    /**
     * 判断订单是否已退款，未退款将进行退款操作
     * @param checkOrderReqVo
     * @return
     */
    CheckOrderResVo checkAppointmentOrderWhetherRefund(CheckOrderReqVo checkOrderReqVo) throws BillException;

    /**
     * 获取门诊缴费订单列表
     * @param outPatientOrderRecordReqVo
     * @return
     */
    OutPatientOrderRecordPageResult getOutPatientOrderList(OutPatientOrderRecordReqVo outPatientOrderRecordReqVo);

    /**
     * 判断订单是否已退款，未退款将进行退款操作
     * @param checkOrderReqVo
     * @return
     */
    CheckOrderResVo checkOutPatientOrderWhetherRefund(CheckOrderReqVo checkOrderReqVo) throws BillException;

    /**
     * Has no appointment-side counterpart. It takes a raw String orderId and declares no checked
     * exception, unlike the two refund checks.
     */
    OutPatientOrderRecordVo getOutPatientOrderDetail(String orderId);
}
