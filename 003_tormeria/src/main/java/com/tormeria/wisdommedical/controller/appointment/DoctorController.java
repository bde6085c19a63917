/*
 * Exposes doctor lookups under /api/v1/doctor as thin REST endpoints. Each handler passes its
 * request parameters, or its validated JSON body, straight to DoctorService and wraps the return
 * value in BaseResponse.success. The controller keeps no per-request state and adds no checks of
 * its own beyond Spring's required-parameter binding and, for the search, bean validation of the
 * body. Service exceptions are not caught here, so they leave the handler unchanged.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoReq;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoRes;
import com.tormeria.wisdommedical.service.DoctorService;

import io.swagger.annotations.Api;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能说明:    医生api
 */
@RestController
@Api(tags = "医生api")
@RequestMapping(value = "/api/v1/doctor")
public class DoctorController {

    private static final Logger log = LoggerFactory.getLogger(DoctorController.class);

    /**
     * Single service every handler delegates to; the controller has no other collaborators.
     */
    @Autowired
    private DoctorService doctorService;

    /**
     * 获取医生信息
     * @param doctorId
     * @param hospitalCode
     * @return
     */
    @GetMapping("/getDoctorRecordEntity")
    public BaseResponse<DoctorRecordEntity> getDoctorRecordEntity(@RequestParam("doctorId") String doctorId,@RequestParam("hospitalCode") String hospitalCode){
        // The service result goes into the success envelope as is, so this endpoint answers with
        // success for any doctorId and hospitalCode pair and carries whatever the service returns.
        DoctorRecordEntity doctorRecordEntity = doctorService.getDoctorRecordEntity(doctorId, hospitalCode);
        return BaseResponse.success(doctorRecordEntity);
    }

    @PostMapping("/updateDoctorIdByDoctorCode")
    public BaseResponse<String> updateDoctorIdByDoctorCode(@RequestParam("doctorId") String doctorId,@RequestParam("doctorCode") String doctorCode,@RequestParam("hospitalCode") String hospitalCode){
        // The update's outcome is not inspected; success() without data is returned as soon as the
        // service call completes without throwing.
        doctorService.updateDoctorIdByDoctorCode(doctorId,doctorCode,hospitalCode);
        return BaseResponse.success();
    }


    @PostMapping("/getDoctorCodesByDoctorIds")
    public BaseResponse<List<Long>> getDoctorCodeByDoctorId(@RequestParam("doctorId") String doctorId){
        // The single doctorId request parameter is passed unchanged to the service, which alone
        // decides how it maps to the returned list of Long codes.
        List<Long> doctorCodeList = doctorService.getDoctorCodeListBydoctorIds(doctorId);
        return BaseResponse.success(doctorCodeList);
    }

    /**
     * 医生搜索
     * @param scheduleDoctorVoReq
     * @return
     */
    @PostMapping("/getSchduleDoctor")
    public BaseResponse<List<ScheduleDoctorVoRes>> getSchduleDoctor(@Valid @RequestBody ScheduleDoctorVoReq scheduleDoctorVoReq) {
        // @Valid on the body with no BindingResult parameter after it means Spring rejects a body
        // that breaks the ScheduleDoctorVoReq constraints before this line runs.
        List<ScheduleDoctorVoRes> scheduleDoctor = doctorService.getScheduleDoctor(scheduleDoctorVoReq);
        return BaseResponse.success(scheduleDoctor);
    }
}
