/*
 * REST endpoints under /api/v1/appoint for the appointment registration flow: confirming, creating
 * same-day and advance orders, payment, listings, detail, cancellation, number withdrawal, refunds
 * and QR-code registration. Every handler delegates to AppointmentService and returns a
 * BaseResponse. Handlers whose bodies are marked @Valid check BindingResult first and answer with
 * one field's message instead of calling the service. The string from dayAppointmentCreateOrder is
 * named sysAppointmentId, and that same id is what getConfirmPayInfo, getMyRegistrationDetail and
 * appointmentRefund take. Which exception types become error responses differs per handler, so
 * some failures propagate out of the controller.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.pojo.vo.reqvo.ScanCodeRegistrationReqVO;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.DateUtils;

import his.pojo.vo.appoint.GetAppointRecordReq;
import his.pojo.vo.appoint.GetAppointRecords;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 预约挂号
 */

@RestController
@Api(tags = "挂号api")
@RequestMapping("/api/v1/appoint")
public class AppointmentController {

    private static final Logger log = LoggerFactory.getLogger(AppointmentController.class);

    private static final String DAY_APPOINT = "4";
    //  预约挂号确认
    private static final String CONFIRM_APPOINT = "5";


    /**
     * The single collaborator: every handler here forwards its work to this service.
     */
    @Autowired
    private AppointmentService appointmentService;

    //预约挂号确认
    @ApiOperation(value = "预约挂号确认", notes = "当日，预约挂号可用")
    @PostMapping("confirmAppointment")
    public BaseResponse<String> confirmAppointment(@RequestBody ConfirmAppointmentVo confirmAppointmentVo) {
        // Only ScheduleException is turned into an error carrying its message. Any other exception
        // leaves the handler uncaught. On success the id produced by the service is returned, and
        // getConfirmAppointment accepts that id.
        String confirmAppointmentId = null;
        try {
            confirmAppointmentId = appointmentService.confirmAppointment(confirmAppointmentVo);
        } catch (ScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(confirmAppointmentId);
    }


//获取预约挂号确认信息
    @ApiOperation(value = "获取预约挂号确认信息", notes = "当日，预约挂号可用")
    @GetMapping("getConfirmAppointment")
    public BaseResponse<ConfirmAppointmentVo> getConfirmAppointment(String confirmAppointmentId) {
        // The id is bound from a query parameter of the same name. Unlike getMyRegistrationDetail,
        // it is not checked for blank here, and the service result goes into a success response
        // without a null check.
        ConfirmAppointmentVo confirmAppointmentVo = appointmentService.getConfirmAppointment(confirmAppointmentId);
        return BaseResponse.success(confirmAppointmentVo);
    }


    @ApiOperation(value = "当日挂号挂号创建订单", notes = "当日挂号可用")
    @PostMapping("dayAppointmentCreateOrder")
    public BaseResponse<String> dayAppointmentCreateOrder(@Valid @RequestBody DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq,
                                                          BindingResult bindingResult) {

        //当日挂号挂号创建订单
        if (bindingResult.hasErrors()) {
            // Only the first field error's default message is returned, so when several
            // constraints fail the client sees just one of them.
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        String sysAppointmentId = null;
        try {
            // Any exception is logged and its message returned as the error text. The id returned
            // on success is the key later passed to getConfirmPayInfo.
            sysAppointmentId = appointmentService.dayAppointmentCreateOrder(dayAppointmentCreateOrderVoReq);
        } catch (Exception e) {
            log.error("订单失败 ->{}", e);
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(sysAppointmentId);
    }


    @ApiOperation(value = "查询确认支付的信息", notes = "查询确认支付的信息")
    @GetMapping("getConfirmPayInfo")
    public BaseResponse<GetConfirmPayInfoVoRes> getConfirmPayInfo(@RequestParam("sysAppointmentId") String sysAppointmentId){
        // @RequestParam defaults to required, so Spring rejects a request without sysAppointmentId
        // before this line runs.
        GetConfirmPayInfoVoRes getConfirmPayInfoVoRes = appointmentService.getConfirmPayInfo(sysAppointmentId);
        return BaseResponse.success(getConfirmPayInfoVoRes);
    }


    @ApiOperation(value = "预约挂号支付", notes = "预约挂号支付")
    @PostMapping("appointmentPay")
    public BaseResponse<String> appointmentPay(@Valid @RequestBody DayAppointmentPayVoReq dayAppointmentPayVoReq,
                                               BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // busType and keyWord are overwritten with fixed values ("5" and "appointmentPay"), so
        // whatever the client sent in them is replaced before the service sees the request.
        dayAppointmentPayVoReq.setBusType(CONFIRM_APPOINT);

        dayAppointmentPayVoReq.setKeyWord("appointmentPay");
        // The service builds the whole response, success or error. No exception handling is added
        // here.
        BaseResponse<String> baseResponse = appointmentService.appointmentPay( dayAppointmentPayVoReq);
        return baseResponse;
    }


    //获取挂号成功信息
    @ApiOperation(value = "获取挂号成功信息", notes = "挂号")
    @GetMapping("getRegisteredSuccessfullyInfo")
    public BaseResponse<List<AppointmentRecordVo>> getRegisteredSuccessfullyInfo(String userId, String hospitalCode,String appCode, String channelCode) {
        // The query window starts at the current moment. The end is derived from it with an offset
        // of 7 via DateUtils.getDateAfter.
        Date start = new Date();
        Date end = DateUtils.getDateAfter(start, 7);
        // The formatter is local to the call because SimpleDateFormat is not thread-safe. Both
        // bounds are reduced to yyyy-MM-dd, so the time of day is dropped.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String admDateStart = format.format(start);
        String admDateEnd = format.format(end);
        // A raw untyped map is passed to the service, so these key names must match exactly what
        // the service's query reads.
        Map queryMap = new HashMap();
        queryMap.put("admDateStart", admDateStart);
        queryMap.put("admDateEnd", admDateEnd);
        queryMap.put("userId", userId);
        //已经支付
        queryMap.put("appointStatus", AppointmentStatusEnum.PAY.getValue());
        // "now" reuses the formatted start date, so it always equals admDateStart.
        queryMap.put("now", admDateStart);
        queryMap.put("hospitalCode", hospitalCode);
        List<AppointmentRecordVo> appointmentRecordVoList = null;
        try {
            // Any failure is reported with a fixed message, and the exception is neither logged
            // nor passed on.
            appointmentRecordVoList = appointmentService.selectByUserIdAndStatus(queryMap,appCode,channelCode);
        } catch (Exception e) {
            return BaseResponse.error("获取挂号成功信息数据异常");
        }
        return BaseResponse.success(appointmentRecordVoList);
    }




    @ApiOperation(value = "预约挂号挂号创建订单", notes = "预约挂号可用")
    @PostMapping("appointmentCreateOrder")
    public BaseResponse<AppointmentRecordEntity> appointmentCreateOrder(@Valid @RequestBody AppointmentCreateOrderVoReq appointmentCreateOrderVoReq,
                                                          BindingResult bindingResult) {
        //挂号创建订单
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        String sysAppointmentId = null;
        AppointmentRecordEntity appointmentRecordEntity = null;
        try {
            // Unlike dayAppointmentCreateOrder, this returns the whole created record entity
            // rather than only an id.
            appointmentRecordEntity = appointmentService.appointmentCreateOrder(appointmentCreateOrderVoReq);
        } catch (Exception e) {
            // Every exception is logged and its message becomes the client-visible error text.
            log.error("预约挂号出现异常{}", e);
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(appointmentRecordEntity);
    }


    @ApiOperation(value = "我的挂号列表", notes = "挂号")
    @GetMapping("getMyRegistrationList")
    public BaseResponse<List<AppointmentRecordVo>> getMyRegistrationList(@RequestParam("cardNo") String cardNo) {
        List<AppointmentRecordVo> appointmentRecordVoList = null;
        try {
            // cardNo is a required query parameter. Any service failure is replaced by a fixed
            // message without logging.
            appointmentRecordVoList = appointmentService.getMyRegistrationList(cardNo);
        } catch (Exception e) {
            return BaseResponse.error("获取我的挂号记录数据异常");
        }
        return BaseResponse.success(appointmentRecordVoList);
    }




    @ApiOperation(value = "我的挂号详情", notes = "挂号")
    @GetMapping("getMyRegistrationDetail")
    public BaseResponse<AppointmentRecordDetailVo> getMyRegistrationDetail(String sysAppointmentId) {

        // isBlank rejects null, empty and whitespace-only ids before the service is called.
        if (StringUtils.isBlank(sysAppointmentId)) {
            return BaseResponse.error("sysAppointmentId不能为空");

        }
        AppointmentRecordDetailVo appointmentRecordDetailVo = null;
        try {
            // Only AppointmentException maps to the fixed error message. Other exception types
            // propagate.
            appointmentRecordDetailVo = appointmentService.getMyRegistrationDetail(sysAppointmentId);
        } catch (AppointmentException e) {
            return BaseResponse.error("查询我的挂号详情失败");
        }
        return BaseResponse.success(appointmentRecordDetailVo);
    }



    @ApiOperation(value = "取消预约", notes = "取消预约")
    @PostMapping("cancelAppointment")
    public BaseResponse<String> cancelAppointment(@Valid @RequestBody CancelAppointmentVoReq cancelAppointmentVoReq, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        try {
            // Success carries no data. Only AppointmentException becomes an error response
            // carrying its message.
            appointmentService.cancelAppointment(cancelAppointmentVoReq);
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success();
    }


    @ApiOperation(value = "取消预约-退号退费", notes = "取消预约-退号退费")
    @PostMapping("withdrawNumber")
    public BaseResponse<String> withdrawNumber(@Valid @RequestBody WithdrawNumberVoReq withdrawNumberVoReq, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        try {
            // The service's own response is returned as-is. An AppointmentException is logged at
            // info level and its message returned.
            return appointmentService.withdrawNumber(withdrawNumberVoReq);
        } catch (AppointmentException e) {
            log.info("退号失败："+e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }


    //管理员端退款,既是当日挂号退款，也是预约挂号的退款
    @ApiOperation(value = "管理员端退款,包括当日挂号和预约挂号", notes = "管理员端退款")
    @GetMapping("appointmentRefund")
    public BaseResponse<String> appointmentRefund(String sysAppointmentId) {

        // The id arrives as a GET query parameter. A blank id is rejected here, and everything
        // else, including which kind of registration is refunded, is decided by the service.
        if (StringUtils.isBlank(sysAppointmentId)) {
            return BaseResponse.error("sysAppointmentId不能为空");

        }
        BaseResponse<String> baseResponse = appointmentService.appointmentRefund(sysAppointmentId);
        return baseResponse;
    }

    @ApiOperation(value = "查询挂号记录", notes = "管理员端退款")
    @PostMapping("appointmentRecord")
    public BaseResponse<GetAppointRecords> appointmentRecord(@RequestBody  GetAppointRecordReq  getAppointRecordReq) {

        // The body is neither validated nor wrapped in a try block, so any service exception
        // leaves the handler.
        GetAppointRecords appointRecords = appointmentService.appointmentRecord(getAppointRecordReq);
        return BaseResponse.success(appointRecords);
    }

    @ApiOperation(value = "扫描加号二维码挂号", notes = "扫描加号二维码挂号")
    @PostMapping("registByQrCode")
    public BaseResponse<String> registByQrCode(@RequestBody @Validated ScanCodeRegistrationReqVO reqVO){
        // There is no BindingResult parameter, so a @Validated failure is raised by Spring before
        // this method runs and never reaches the service. A valid request returns the service's
        // response unchanged.
        return appointmentService.registByQrCode(reqVO);
    }



}
