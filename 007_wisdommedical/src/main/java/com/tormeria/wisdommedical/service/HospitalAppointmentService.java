/*
 * Declares the hospital-admission appointment workflow. Patients create an application, read its
 * detail by order id and list their own or their parents' orders, chosen by the self argument.
 * Administrators pass, refuse or cancel an application, each with its own request object, and page
 * through all applications. Every method except the export wraps its result in BaseResponse, so
 * callers read success or failure from that wrapper rather than from exceptions.
 */
package com.tormeria.wisdommedical.service;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.HospitalAppointmentEntity;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AdminCancelHospitalAppointmentReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AdminGetHospitalAppointmentListReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AdminGetHospitalAppointmentListRespVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AdminNoPassHospitalAppointmentReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.AdminPassHospitalAppointmentReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.HospitalAppointmentCreateOrderReqVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.HospitalAppointmentCreateOrderRespVo;
import com.tormeria.wisdommedical.pojo.vo.hospappoint.HospitalAppointmentDetailRespVo;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * @description : HospitalAppointmentService
 **/
public interface HospitalAppointmentService {

    /**
     * 住院处预约挂号创建预约订单
     */
    BaseResponse<HospitalAppointmentCreateOrderRespVo> patientApplyHospitalAppointment(HospitalAppointmentCreateOrderReqVo hospitalAppointmentCreateOrderReqVo);

    /**
     *  administrator verify to pass HospitalAppointment
     */
    BaseResponse<String> adminPassHospitalAppointment(AdminPassHospitalAppointmentReqVo adminPassHospitalAppointmentReqVo);

    /**
     *  administrator verify to refuse HospitalAppointment
     */
    BaseResponse<String> adminNoPassHospitalAppointment(AdminNoPassHospitalAppointmentReqVo adminPassHospitalAppointmentReqVo);

    /**
     *  administrator verify to cancel HospitalAppointment
     */
    BaseResponse<String> adminCancelHospitalAppointment(AdminCancelHospitalAppointmentReqVo adminCancelHospitalAppointmentReqVo);

    /**
     * 根据预约单id查询详情
     */
    BaseResponse<HospitalAppointmentDetailRespVo> getHospitalAppointmentDetail(String applyOrderId);

    /**
     *  传入self查询自己,传入old查询父母的挂号单
     */
    BaseResponse<List<HospitalAppointmentEntity>> patientGetHospitalAppointmentList(String patientId, String self);

    /**
     *  administrator get All HospitalAppointment list
     */
    BaseResponse<AdminGetHospitalAppointmentListRespVo> adminGetHospitalAppointmentList(AdminGetHospitalAppointmentListReqVo adminGetHospitalAppointmentListReqVo);

    /**
     * Export takes the same filter object as adminGetHospitalAppointmentList and returns nothing:
     * the result is written to the servlet response, so the caller must not write a body of its
     * own.
     */
    void adminExportHospitalAppointmentList(AdminGetHospitalAppointmentListReqVo vo, HttpServletResponse response);
}
