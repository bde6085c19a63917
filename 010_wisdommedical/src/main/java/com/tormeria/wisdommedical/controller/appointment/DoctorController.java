/*
 * Exposes doctor lookups and an update linking a doctor id to a doctor code under /api/v1/doctor,
 * each handler passing its parameters or validated body to DoctorService. Only getSchduleDoctor
 * catches exceptions, turning them into an error with the exception's message. The others let
 * service exceptions leave the handler, and getDoctorBasicInfo returns the service's own
 * BaseResponse.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.model.DoctorRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.GetDoctorBaseInfoVo;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoReq;
import com.tormeria.wisdommedical.pojo.vo.ScheduleDoctorVoRes;
import com.tormeria.wisdommedical.service.DoctorService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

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
 * 医生api
 *
 */
@RestController
@Api(tags = "医生api")
@RequestMapping("/api/v1/doctor")
public class DoctorController {

    private static final Logger log = LoggerFactory.getLogger(DoctorController.class);

    @Autowired
    private DoctorService doctorService;

    @GetMapping("/getDoctorRecordEntity")
    public BaseResponse<DoctorRecordEntity> getDoctorRecordEntity(
            @RequestParam("doctorId") String doctorId,
            @RequestParam("hospitalCode") String hospitalCode) {
        // Both parameters are required. The entity from the service is returned as data, with no
        // conversion to a view object.
        DoctorRecordEntity doctorRecordEntity = doctorService.getDoctorRecordEntity(doctorId, hospitalCode);
        return BaseResponse.success(doctorRecordEntity);
    }

    @PostMapping("/updateDoctorIdByDoctorCode")
    public BaseResponse<String> updateDoctorIdByDoctorCode(
            @RequestParam("doctorId") String doctorId,
            @RequestParam("doctorCode") String doctorCode,
            @RequestParam("hospitalCode") String hospitalCode) {
        // The values arrive as request parameters, not a JSON body. Success is reported whenever
        // the service call returns without throwing.
        doctorService
                .updateDoctorIdByDoctorCode(doctorId, doctorCode, hospitalCode);
        return BaseResponse.success();
    }

    @PostMapping("/getDoctorCodesByDoctorIds")
    public BaseResponse<List<Long>> getDoctorCodeByDoctorId(
            @RequestParam("doctorId") String doctorId) {
        // Served at /getDoctorCodesByDoctorIds. The single doctorId string is passed whole to the
        // service, and the codes come back as a list of Long.
        List<Long> doctorCodeList = doctorService.getDoctorCodeListBydoctorIds(doctorId);
        return BaseResponse.success(doctorCodeList);
    }

    @PostMapping("/getSchduleDoctor")
    public BaseResponse<List<ScheduleDoctorVoRes>> getSchduleDoctor(
            @RequestBody @Valid ScheduleDoctorVoReq scheduleDoctorVoReq) {
        // @Valid with no BindingResult means a body that fails validation throws before this
        // method runs, outside this try. This catch only covers exceptions raised by the service.
        try {
            List<ScheduleDoctorVoRes> schduleDoctor = doctorService.getScheduleDoctor(scheduleDoctorVoReq);
            return BaseResponse.success(schduleDoctor);
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * 根据医生代码获取医生基础信息
     *
     * @param docCode
     * @param organId
     * @return
     */
    @ApiOperation(value = "根据医生代码获取医生基础信息", notes = "根据医生代码获取医生基础信息")
    @GetMapping("/getDoctorBasicInfo")
    public BaseResponse<GetDoctorBaseInfoVo> getDoctorBasicInfo(
            @ApiParam(name = "docCode", value = "医生编码") @RequestParam(value = "docCode") String docCode,
            @ApiParam(name = "organId", value = "医院id值") @RequestParam(value = "organId") String organId
    ) {
        // Both parameters are required, and the response, success or error, is built entirely by
        // the service.
        return doctorService.getDoctorBasicInfo(docCode, organId);

    }


}
