/*
 * Provides manual triggers under /synHis that each hand one synchronisation call to
 * SynchroHisService or SyncHisOrderService: doctor schedules by department, schedules and
 * departments by hospital, missed schedules, and appointment orders by card. The schedule-related
 * handlers catch SyncHisScheduleException and throw a new one with a fixed message, so callers see
 * that message rather than the service's own detail. On normal completion each handler answers
 * with a success response.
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

import springfox.documentation.annotations.ApiIgnore;

/**
 * @Description 同步hisapi
 */
@RestController
@Api(tags = "同步hisApi")
@ApiIgnore
@RequestMapping("/synHis")
public class SyncScheduleController {

    private static final Logger log = LoggerFactory.getLogger(SyncScheduleController.class);

    /**
     * Used by the four doctor, schedule, department and missed-schedule handlers; orders go
     * through syncHisOrderService instead.
     */
    @Autowired
    private SynchroHisService synchroHisService;

    @Autowired
    private SyncHisOrderService syncHisOrderService;

    @DisableAuthConfig
    @ApiOperation(value = "同步医生信息", notes = "同步his医生")
    @RequestMapping(value = "/getSyncSchedule",method = RequestMethod.POST)
    public BaseResponse getSyncSchedule(@RequestParam("deptCode") String deptCode) throws SyncHisScheduleException {
        try {
            synchroHisService.syncDocSchedule(deptCode);
        } catch (SyncHisScheduleException e) {
            // The replacement exception is built from a fixed string without passing e, so the
            // service's message and stack trace do not travel with it.
            throw new SyncHisScheduleException("同步his医生数据失败!");
        }
        return BaseResponse.success("同步his医生数据完成");
    }


    @DisableAuthConfig
    @ApiOperation(value = "最新同步his排班信息", notes = "最新同步his排班信息")
    @RequestMapping(value = "/synSchedule",method = RequestMethod.POST)
    public BaseResponse synSchedule(@RequestParam("hospitalCode")String hospitalCode) throws SyncHisScheduleException {
        try {
            synchroHisService.syncSchedule(hospitalCode);
        } catch (SyncHisScheduleException e) {
            throw new SyncHisScheduleException("同步his排班数据失败!");
        }
        // The success payload is the completion message string, not any synced data.
        return BaseResponse.success("同步his排班数据完成");
    }

    @DisableAuthConfig
    @ApiOperation(value = "最新同步his科室", notes = "最新同步his科室")
    @RequestMapping(value = "/synDeptSchedule",method = RequestMethod.GET)
    public BaseResponse synDeptSchedule(@RequestParam("hospitalCode") String hospitalCode) throws SyncHisScheduleException {
        try {
            synchroHisService.syncDept(hospitalCode);
        } catch (SyncHisScheduleException e) {
            throw new SyncHisScheduleException("同步his排班数据失败!");
        }
        return BaseResponse.success("同步his排班数据完成");
    }
    @ApiOperation(value = "同步his排班信息  处理遗漏的排班", notes = "同步his排班信息，排班，科室，医生")
    @RequestMapping(value = "/getSyncMissSchedule",method = RequestMethod.POST)
    public BaseResponse getSyncMissSchedule(@RequestParam("hospitalCode") String hospitalCode, @RequestParam("deptCode")String deptCode,
                                     @RequestParam("deptName")String deptName) throws SyncHisScheduleException {
        try {
            synchroHisService.syncMissDocSchedule(hospitalCode,deptCode,deptName);
        } catch (SyncHisScheduleException e) {
            throw new SyncHisScheduleException("同步his排班数据失败!");
        }
        return BaseResponse.success("同步his排班数据完成");
    }



    @ApiOperation(value = "同步his订单信息", notes = "同步his挂号记录订单")
    @RequestMapping(value = "/getSyncAppointOrder",method = RequestMethod.POST)
    public BaseResponse getSyncAppointOrder(@RequestParam("hospitalCode") String hospitalCode, @RequestParam("cardNo") String cardNo) {
        // No try/catch here, so any exception from the order sync propagates to Spring's own
        // handling. On return, success() is sent without data.
        syncHisOrderService.syncHisOrder( hospitalCode,cardNo);
        return BaseResponse.success();
    }

}
