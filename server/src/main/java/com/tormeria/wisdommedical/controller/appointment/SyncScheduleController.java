/*
 * Exposes manual triggers under /synHis that ask two synchronisation services to sync schedule,
 * department and order data for a hospital code. Each schedule-related handler calls one
 * SynchroHisService method and, when it throws SyncHisScheduleException, throws a new one carrying
 * the fixed FAILURE_REASON, so the service's own message and cause are not passed on. On success
 * these handlers return BaseResponse.success with SUCCESS_REASONS. The order handler uses
 * SyncHisOrderService, has no catch, and returns success with no payload.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.SyncHisScheduleException;
import com.tormeria.wisdommedical.service.SyncHisOrderService;
import com.tormeria.wisdommedical.service.SynchroHisService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "同步hisApi")
@RestController
@RequestMapping("/synHis")
public class SyncScheduleController {

    /** 日志 */
    private final static Logger log = LoggerFactory.getLogger(SyncScheduleController.class);

    @Autowired
    private SynchroHisService synchroHisService;

    @Autowired
    private SyncHisOrderService syncHisOrderService;

    /**
     * Both messages are fixed strings; whatever detail the service reports on failure is replaced
     * by FAILURE_REASON in every catch below.
     */
    private final static String FAILURE_REASON = "同步his排班数据失败!";
    private final static String SUCCESS_REASONS = "同步his排班数据完成";


    /**
     * 同步his排班数据
     *
     * @param hospitalCode
     */
    @DisableAuthConfig
    @ApiOperation(value = "同步his排班信息", notes = "同步his排班信息，排班，科室，医生")
    @RequestMapping(value = "/getSyncSchedule", method = RequestMethod.POST)
    public BaseResponse getSyncSchedule(@RequestParam("hospitalCode") String hospitalCode) throws SyncHisScheduleException {
        try {
            synchroHisService.syncDocSchedule(hospitalCode);
        }catch (SyncHisScheduleException e){
            // A new exception is thrown without e, so callers and any exception handler see only
            // the fixed failure message, not the original cause.
            throw new SyncHisScheduleException(FAILURE_REASON);
        }
        return BaseResponse.success(SUCCESS_REASONS);
    }

    /**
     * 从新同步his排班信息
     *
     */
    @DisableAuthConfig
    @ApiOperation(value = "最新同步his排班信息", notes = "最新同步his排班信息")
    @RequestMapping(value = "/synSchedule", method = RequestMethod.POST)
    public BaseResponse synSchedule(@RequestParam("hospitalCode") String hospitalCode) throws SyncHisScheduleException {
        try {
            synchroHisService.syncSchedule(hospitalCode);
        }catch (SyncHisScheduleException e){
            throw new SyncHisScheduleException(FAILURE_REASON);
        }
        return BaseResponse.success(SUCCESS_REASONS);
    }


    /**
     * 从新同步his科室信息
     *
     */
    @DisableAuthConfig
    @ApiOperation(value = "最新同步his科室", notes = "最新同步his科室")
    @RequestMapping(value = "/synDeptSchedule", method = RequestMethod.GET)
    public BaseResponse synDeptSchedule(@RequestParam("hospitalCode") String hospitalCode) throws SyncHisScheduleException {
        // Unlike the other schedule triggers, this one is mapped to GET while the rest use POST,
        // so callers must use the matching method for each path.
        try {
            synchroHisService.syncDept(hospitalCode);
        }catch (SyncHisScheduleException e){
            throw new SyncHisScheduleException(FAILURE_REASON);
        }
        return BaseResponse.success(SUCCESS_REASONS);
    }


    /**
     * 同步his排班数据
     *
     * @param hospitalCode
     */
    @ApiOperation(value = "同步his排班信息  处理遗漏的排班", notes = "同步his排班信息，排班，科室，医生")
    @RequestMapping(value = "/getSyncMissSchedule", method = RequestMethod.POST)
    public BaseResponse getSyncMissSchedule(@RequestParam("hospitalCode") String hospitalCode,
                                            @RequestParam("deptCode") String deptCode,
                                            @RequestParam("deptName") String deptName) throws SyncHisScheduleException {
        // hospitalCode, deptCode and deptName are all required request parameters by default, so a
        // missing one fails binding before the service is called.
        try {
            synchroHisService.syncMissDocSchedule(hospitalCode,deptCode,deptName);
        }catch (SyncHisScheduleException e){
            throw new SyncHisScheduleException(FAILURE_REASON);
        }
        return BaseResponse.success(SUCCESS_REASONS);
    }

    /**
     * 同步his订单数据
     *
     * @param hospitalCode
     */
    @ApiOperation(value = "同步his订单信息 已删除", notes = "同步his挂号记录订单 已删除")
    @RequestMapping(value = "/getSyncAppointOrder", method = RequestMethod.POST)
    public BaseResponse getSyncAppointOrder(@RequestParam("hospitalCode") String hospitalCode,@RequestParam("cardNo") String cardNo) {
        // No try block here: any exception from syncHisOrder propagates unchanged, and on return
        // success() is sent without a payload.
        syncHisOrderService.syncHisOrder(hospitalCode,cardNo);
        return BaseResponse.success();
    }
}
