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
 * Appointment orders and outpatient payment orders each have a front-end list query and a HIS
 * refund check. Only the two refund checks declare BillException. The list and detail queries can
 * fail only through unchecked exceptions.
 */
public interface OrderService {


    /**
     * 前端查询所有的挂号订单
     *
     * @param orderRecordReqVo
     * @return
     */
    OrderRecordPageResult getAppointmentOrderList(OrderRecordReqVo orderRecordReqVo);

    /**
     * HIS查询挂号订单是否退款
     *
     * @param checkOrderReqVo 入参
     * @return 返回退款信息
     * @throws BillException 异常
     */
    CheckOrderResVo checkAppointmentOrderWhetherRefund(CheckOrderReqVo checkOrderReqVo) throws BillException;


    /**
     * 前端查询所有的门诊缴费订单
     *
     * @param orderRecordReqVo
     * @return
     */
    OutPatientOrderRecordPageResult getOutPatientOrderList(OutPatientOrderRecordReqVo orderRecordReqVo);


    /**
     * 前端查询所有的门诊缴费订单详情
     * @param outPatientOrderId
     * @return
     */
    OutPatientOrderRecordVo getOutPatientOrderDetail(String outPatientOrderId);

    /**
     * HIS查询门诊缴费订单是否退款
     *
     * @param checkOrderReqVo 入参
     * @return 返回退款信息
     * @throws BillException 异常
     */
    CheckOrderResVo checkOutPatientOrderWhetherRefund(CheckOrderReqVo checkOrderReqVo) throws BillException;





}
