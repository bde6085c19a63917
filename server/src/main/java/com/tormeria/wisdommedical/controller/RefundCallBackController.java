/*
 * Receives refund-result notifications on five POST endpoints under /api/v1/refundCallBack/, each
 * marked @DisableAuthConfig, and passes the body to the matching RefundCallBackService method.
 * Four endpoints catch one module-specific exception type and let any other exception propagate.
 * The case-copy endpoint catches every Exception. When a caught exception occurs, it is written to
 * the error log and the caller still gets the same success reply as on the normal path, so
 * failures show only in the logs.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.pojo.vo.ResponseRefundNotifyRestVo;
import com.tormeria.wisdommedical.service.RefundCallBackService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 退款回调controller
 */
@RestController
@Api(tags = "退款回调api")
@RequestMapping("/api/v1/refundCallBack/")
public class RefundCallBackController {
    private static final Logger log = LoggerFactory.getLogger(RefundCallBackController.class);
    /**
     * Data payload of every response this controller returns, whether the service call succeeded
     * or a caught exception occurred.
     */
    public static final String SUCCESS = "success";

    @Autowired
    private RefundCallBackService refundCallBackService;

    /**
     * 门诊缴费退款回调
     */
    @ApiOperation(value = "门诊缴费退款回调", notes = "门诊缴费退款回调")
    @PostMapping("outpatientRefundCallBack")
    @DisableAuthConfig
    public BaseResponse outpatientRefundCallBack(@RequestBody ResponseRefundNotifyRestVo responseNotifyRestVo) {
        // The body is logged before the service runs, so the log keeps the incoming notification
        // even when processing fails.
        log.info("RefundCallBackController.outpatientRefundCallBack->门诊缴费退款回调入参ResponseNotifyRestVo{}", responseNotifyRestVo.toString());
        try {
            refundCallBackService.outpatientRefundCallBack(responseNotifyRestVo);
        } catch (OutpatientPaymentException e) {
            // Returning success here makes the reply identical to the normal path, so the notifier
            // is not told that outpatient processing threw.
            log.error("门诊缴费退款回调异常", e);
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }

    /**
     * 住院预交金退款回调
     */
    @ApiOperation(value = "住院预交金退款回调", notes = "住院预交金退款回调")
    @PostMapping("inHospitalRefundCallBack")
    @DisableAuthConfig
    public BaseResponse inHospitalRefundCallBack(@RequestBody ResponseRefundNotifyRestVo responseNotifyRestVo) {
        log.info("住院预交金支付回调入参ResponseNotifyRestVo{}", responseNotifyRestVo.toString());
        try {
            // Only InHospitalException is caught, so any other exception from the service leaves
            // this method and no success reply is produced.
            refundCallBackService.inHospitalRefundCallBack(responseNotifyRestVo);
        } catch (InHospitalException e) {
            log.error("住院预交金退款回调异常", e);
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }

    @ApiOperation(value = "当日挂号退款回调", notes = "当日挂号退款回调")
    @PostMapping("dayRegistRefundCallBack")
    @DisableAuthConfig
    public BaseResponse dayRegistRefundCallBack(@RequestBody ResponseRefundNotifyRestVo responseNotifyRestVo) {
        log.info("当日挂号退款回调ResponseNotifyRestVo{}", responseNotifyRestVo.toString());
        try {
            // Only AppointmentException is caught, so other failures from the same-day
            // registration service propagate to the framework.
            refundCallBackService.dayRegistRefundCallBack(responseNotifyRestVo);
        } catch (AppointmentException e) {
            log.error("当日挂号退款回调异常", e);
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }

    /**
     * 预约挂号，退款回调
     */
    @ApiOperation(value = "预约挂号，退款回调", notes = "预约挂号，退款回调")
    @PostMapping("appointRefundCallBack")
    @DisableAuthConfig
    public BaseResponse appointRefundCallBack(@RequestBody ResponseRefundNotifyRestVo responseNotifyRestVo) {
        try {
            // Unlike the first two endpoints, the log call sits inside the try and passes the
            // object to the placeholder instead of calling toString.
            log.info("预约挂号，退款回调：  ResponseNotifyRestVo{}",responseNotifyRestVo);
            refundCallBackService.appointRefundCallBack(responseNotifyRestVo);
        }catch (AppointmentException e){
            log.error("预约挂号，退款回调异常", e);
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }

    @ApiOperation(value = "病案复印退款回调", notes = "病案复印退款回调")
    @PostMapping("caseCopyRefundCallBack")
    @DisableAuthConfig
    public BaseResponse caseCopyRefundCallBack(@RequestBody ResponseRefundNotifyRestVo responseNotifyRestVo) {
        try {
            log.info("病案复印退款回调：  ResponseNotifyRestVo{}",responseNotifyRestVo);
            refundCallBackService.caseCopyRefundCallBack(responseNotifyRestVo);
        }catch (Exception e){
            log.error("病案复印退款回调异常", e);
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }
}
