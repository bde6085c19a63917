/*
 * Maps the admission-appointment HTTP API under /hospitalAppointment onto
 * HospitalAppointmentService, with one handler for each service method of the same name.
 * Patient-side calls create an appointment and list a patient's appointments. Admin-side calls
 * pass, reject or cancel an appointment, list appointments and export that list. Each handler only
 * forwards its bound arguments and returns the service's result unchanged, so every rule about
 * statuses and allowed transitions lives in the service.
 */
package com.tormeria.wisdommedical.controller;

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
import com.tormeria.wisdommedical.service.HospitalAppointmentService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/hospitalAppointment")
@Api(tags = "住院预约订单API")
public class HospitalAppointmentController {

    /**
     * Spring injects this by field injection, and the controller holds no other state, so
     * concurrent requests share only this service bean.
     */
    @Autowired
    private HospitalAppointmentService hospitalAppointmentService;

    /**
     * The create request is validated before delegation, and the service's response carries the
     * created order data.
     */
    @PostMapping("/patientApplyHospitalAppointment")
    @ApiOperation("患者申请住院预约")
    public BaseResponse<HospitalAppointmentCreateOrderRespVo> patientApplyHospitalAppointment(@RequestBody @Valid HospitalAppointmentCreateOrderReqVo hospitalAppointmentCreateOrderReqVo) {
        return hospitalAppointmentService.patientApplyHospitalAppointment(hospitalAppointmentCreateOrderReqVo);
    }

    /**
     * Pass, reject and cancel each take their own request type but all return a String payload.
     * Whether a given appointment may move to the new state is decided by the service, not here.
     */
    @PostMapping("/adminPassHospitalAppointment")
    @ApiOperation("管理员审核通过住院预约")
    public BaseResponse<String> adminPassHospitalAppointment(@RequestBody @Valid AdminPassHospitalAppointmentReqVo adminPassHospitalAppointmentReqVo) {
        return hospitalAppointmentService.adminPassHospitalAppointment(adminPassHospitalAppointmentReqVo);
    }

    @PostMapping("/adminNoPassHospitalAppointment")
    @ApiOperation("管理员审核不通过住院预约")
    public BaseResponse<String> adminNoPassHospitalAppointment(@RequestBody @Valid AdminNoPassHospitalAppointmentReqVo adminNoPassHospitalAppointmentReqVo) {
        return hospitalAppointmentService.adminNoPassHospitalAppointment(adminNoPassHospitalAppointmentReqVo);
    }

    @PostMapping("/adminCancelHospitalAppointment")
    @ApiOperation("管理员取消住院预约")
    public BaseResponse<String> adminCancelHospitalAppointment(@RequestBody @Valid AdminCancelHospitalAppointmentReqVo adminCancelHospitalAppointmentReqVo) {
        return hospitalAppointmentService.adminCancelHospitalAppointment(adminCancelHospitalAppointmentReqVo);
    }

    /**
     * The appointment id is a required query parameter, so Spring rejects a request without it
     * before this method runs.
     */
    @GetMapping("/getHospitalAppointmentDetail")
    @ApiOperation("获取住院预约详情")
    public BaseResponse<HospitalAppointmentDetailRespVo> getHospitalAppointmentDetail(@RequestParam("appointmentId") String appointmentId) {
        return hospitalAppointmentService.getHospitalAppointmentDetail(appointmentId);
    }

    /**
     * Both patientCardNo and userId are required query parameters, and they are passed to the
     * service in that order, patientCardNo first.
     */
    @GetMapping("/patientGetHospitalAppointmentList")
    @ApiOperation("患者端获取住院预约列表")
    public BaseResponse<List<HospitalAppointmentEntity>> patientGetHospitalAppointmentList(@RequestParam("patientCardNo") String patientCardNo,
                                                                                           @RequestParam("userId") String userId) {
        return hospitalAppointmentService.patientGetHospitalAppointmentList(patientCardNo, userId);
    }

    /**
     * Filter criteria arrive in a POST body, and the export endpoint below reuses the same request
     * type, so one set of filters drives both the list and the export.
     */
    @PostMapping("/adminGetHospitalAppointmentList")
    @ApiOperation("管理端获取住院预约列表")
    public BaseResponse<AdminGetHospitalAppointmentListRespVo> adminGetHospitalAppointmentList(@RequestBody @Valid AdminGetHospitalAppointmentListReqVo adminGetHospitalAppointmentListReqVo) {
        return hospitalAppointmentService.adminGetHospitalAppointmentList(adminGetHospitalAppointmentListReqVo);
    }


    /**
     * Returns void because the service writes the export straight to the servlet response, so
     * Spring renders no body of its own for this handler.
     */
    @PostMapping("/adminExportHospitalAppointmentList")
    @ApiOperation("管理端导出住院预约列表")
    public void adminExportHospitalAppointmentList(@RequestBody @Valid AdminGetHospitalAppointmentListReqVo adminGetHospitalAppointmentListReqVo, HttpServletResponse response) {
        hospitalAppointmentService.adminExportHospitalAppointmentList(adminGetHospitalAppointmentListReqVo,response);
    }

}
