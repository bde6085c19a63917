/*
 * Answers hospital data queries over seven POST endpoints under /api/v1/bdhosquery, covering
 * schedules, basic hospital info, departments, doctors and arrival data. Every handler has the
 * same shape. Spring binds the JSON body into a request object, and @Valid checks its constraints
 * before the method body runs. The call is then delegated to BaiduDataQueryService, and the
 * service's BaiduCommonResVo is returned unchanged. A BdHealthException becomes an error envelope
 * carrying the exception's message, while any other exception type leaves the controller uncaught.
 * Handlers share only the injected service and need no particular call order.
 */
package com.tormeria.wisdommedical.controller.bdhealth;

import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.BdHealthException;
import com.tormeria.wisdommedical.pojo.bdqueryvo.BdDoctorScheduleReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.BdDoctorScheduleResVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.DoctorNumberSourceReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.DoctorResVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.DoctorScheduleResVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.GetArrivalDataReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalBasicInforReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalBasicInforResVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalDeptResVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalDoctorReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalScheduleReqVo;
import com.tormeria.wisdommedical.pojo.bdqueryvo.HospitalScheduleResVo;
import com.tormeria.wisdommedical.pojo.bdvo.BaiduCommonResVo;
import com.tormeria.wisdommedical.service.BaiduDataQueryService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 描述：给百度提供医院数据信息
 */
@RestController
@Api(tags = "给百度提供数据查询接口api")
@RequestMapping(value = "/api/v1/bdhosquery")
public class BaiduDataQueryController {

    private static final Logger log = LoggerFactory.getLogger(BaiduDataQueryController.class);

    /**
     * Spring injects this field. Every handler delegates to this one service, so changing its
     * implementation changes all seven endpoints at once.
     */
    @Autowired
    private BaiduDataQueryService baiduDataQueryService;


    /**
     * 医生排班
     *
     * @param bdDoctorScheduleReqVo
     * @return
     */
    @DisableAuthConfig
    @ApiOperation(value = "医生排班号源", notes = "医生排班号源")
    @PostMapping(value = "/doctorSchedule")
    public BaiduCommonResVo<BdDoctorScheduleResVo> doctorSchedule(@Valid @RequestBody BdDoctorScheduleReqVo bdDoctorScheduleReqVo) {
        // Only BdHealthException is caught here. A validation failure from @Valid is raised before
        // this block runs, so it never reaches the catch below.
        try {
            BaiduCommonResVo<BdDoctorScheduleResVo> doctorSchedule = baiduDataQueryService.doctorSchedule(bdDoctorScheduleReqVo);
            return doctorSchedule;
        } catch (BdHealthException e) {
            // The service failure is turned into a regular response body carrying only the
            // exception message, so the caller gets an error envelope rather than an exception.
            return BaiduCommonResVo.error(e.getMessage());
        }
    }

    /**
     * 医院基础信息接口
     *
     * @param hospitalBasicInforReqVo
     * @return
     */
    @DisableAuthConfig
    @ApiOperation(value = "医院基础信息接口", notes = "医院基础信息接口")
    @PostMapping(value = "/hospitalBasicInfor")
    public BaiduCommonResVo<HospitalBasicInforResVo> hospitalBasicInfor(@Valid @RequestBody HospitalBasicInforReqVo hospitalBasicInforReqVo) {
        // Same pattern as doctorSchedule: delegate, return the service's envelope, and map
        // BdHealthException to an error envelope.
        try {
            BaiduCommonResVo<HospitalBasicInforResVo> hospitalBasicInforRes = baiduDataQueryService.hospitalBasicInfor(hospitalBasicInforReqVo);
            return hospitalBasicInforRes;
        } catch (BdHealthException e) {
            // Only the message crosses into the response; the exception's stack and cause are
            // dropped at this point.
            return BaiduCommonResVo.error(e.getMessage());
        }
    }

    /**
     * 医院科室信息接口
     *
     * @param hospitalBasicInforReqVo
     * @return
     */
    @DisableAuthConfig
    @ApiOperation(value = "医院科室信息接口", notes = "医院科室信息接口")
    @PostMapping(value = "/getHospitalDept")
    public BaiduCommonResVo<List<HospitalDeptResVo>> getHospitalDept(@Valid @RequestBody HospitalBasicInforReqVo hospitalBasicInforReqVo) {
        // This endpoint reuses HospitalBasicInforReqVo, so it accepts and validates the same
        // fields as /hospitalBasicInfor.
        try {
            // The result is a list of departments, not the single object that /hospitalBasicInfor
            // returns.
            BaiduCommonResVo<List<HospitalDeptResVo>> hospitalDeptInfo = baiduDataQueryService.getHospitalDept(hospitalBasicInforReqVo);
            return hospitalDeptInfo;
        } catch (BdHealthException e) {
            return BaiduCommonResVo.error(e.getMessage());
        }
    }

    /**
     * 医院医生信息接口
     *
     * @param hospitalDoctorReqVo
     * @return
     */
    @DisableAuthConfig
    @ApiOperation(value = "医院医生信息接口", notes = "医院医生信息接口")
    @PostMapping(value = "/getHospitalDoctor")
    public BaiduCommonResVo<List<DoctorResVo>> getHospitalDoctor(@Valid @RequestBody HospitalDoctorReqVo hospitalDoctorReqVo) {
        // The request type HospitalDoctorReqVo decides which doctors the service lists.
        try {
            BaiduCommonResVo<List<DoctorResVo>> hospitalDoctorInfo = baiduDataQueryService.getHospitalDoctor(hospitalDoctorReqVo);
            return hospitalDoctorInfo;
        } catch (BdHealthException e) {
            return BaiduCommonResVo.error(e.getMessage());
        }
    }

    /**
     * 获取科室有号源的医生信息
     *
     * @param hospitalScheduleReqVo
     * @return
     */
    @DisableAuthConfig
    @ApiOperation(value = "获取科室有号源的医生信息", notes = "获取科室有号源的医生信息")
    @PostMapping(value = "/getDeptSchedule")
    public BaiduCommonResVo<HospitalScheduleResVo> getDeptSchedule(@Valid @RequestBody HospitalScheduleReqVo hospitalScheduleReqVo) {
        // Returns doctors in a department who have appointment slots. It is keyed by
        // HospitalScheduleReqVo, unlike the per-doctor lookup below.
        try {
            BaiduCommonResVo<HospitalScheduleResVo> hospitalScheduleResVo = baiduDataQueryService.getDeptSchedule(hospitalScheduleReqVo);
            return hospitalScheduleResVo;
        } catch (BdHealthException e) {
            return BaiduCommonResVo.error(e.getMessage());
        }
    }

    /**
     * 根据医生获取医生号源信息
     *
     * @param doctorNumberSourceReqVo
     * @return
     */
    @DisableAuthConfig
    @ApiOperation(value = "根据医生获取医生号源信息", notes = "根据医生获取医生号源信息")
    @PostMapping(value = "/getDoctorSchedule")
    public BaiduCommonResVo<DoctorScheduleResVo> getHospitalSchedule(@Valid @RequestBody DoctorNumberSourceReqVo doctorNumberSourceReqVo) {
        // The method is named getHospitalSchedule, but it serves /getDoctorSchedule and calls the
        // service's getDoctorSchedule. It is separate from /doctorSchedule, which calls
        // doctorSchedule with a different request type.
        try {
            BaiduCommonResVo<DoctorScheduleResVo> hospitalScheduleResVo = baiduDataQueryService.getDoctorSchedule(doctorNumberSourceReqVo);
            return hospitalScheduleResVo;
        } catch (BdHealthException e) {
            // Error mapping matches the other handlers, so every endpoint reports service failures
            // in the same envelope shape.
            return BaiduCommonResVo.error(e.getMessage());
        }
    }

    /**
     * 专病到院数据对接
     * /api/v1/bdhosquery/getArrivalData
     *
     * @param getArrivalDataReqVo
     * @return
     */
    @DisableAuthConfig
    @ApiOperation(value = "专病到院数据对撞", notes = "专病到院数据对撞")
    @PostMapping(value = "/getArrivalData")
    public BaiduCommonResVo<Map<String, Integer>> getArrivalData(@Valid @RequestBody GetArrivalDataReqVo getArrivalDataReqVo) {
        // The data is a map from String keys to Integer values, passed through as the service
        // built it.
        try {
            BaiduCommonResVo<Map<String, Integer>> getArrivalData = baiduDataQueryService.getArrivalData(getArrivalDataReqVo);
            return getArrivalData;
        } catch (BdHealthException e) {
            // Like the other handlers, only BdHealthException is mapped to an error envelope here;
            // other runtime failures propagate out of the method.
            return BaiduCommonResVo.error(e.getMessage());
        }
    }



}
