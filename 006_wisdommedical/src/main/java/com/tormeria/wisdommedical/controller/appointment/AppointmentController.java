/*
 * Serves the hospital registration HTTP API under /api/v1/appoint, covering confirmation, order
 * creation, payment, record queries, cancellation, withdrawal and refund, bill listing, a survey
 * submission and a nucleic-acid registration. Each handler checks its input, hands the work to the
 * single injected AppointmentService, and wraps the result or a caught exception in a
 * BaseResponse. The create-order handlers return the service's id as sysAppointmentId, which is
 * the same parameter name the payment-info, detail and admin refund endpoints take. The two
 * payment pairs set busType and keyWord on the request themselves before delegating, so the
 * service learns which registration flow it is paying for.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.appoint.PayRegistrationRes;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.model.TExamineEntity;
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.CancelAppointmentVoReq;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.pojo.vo.repsvo.QueryBillVoRes;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.util.DateUtils;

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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "挂号api")
@RequestMapping(value = "/api/v1/appoint")
public class AppointmentController {

    private static final Logger log = LoggerFactory.getLogger(AppointmentController.class);

    /** 当日预约挂号标识 */
    private static final String DAY_APPOINT = "4";
    /**预约挂号标识*/
    private static final String CONFIRM_APPOINT = "5";

    /**
     * The only instance state; every handler delegates to this shared service and keeps nothing
     * between requests.
     */
    @Autowired
    private AppointmentService appointmentService;

    /**
     * 挂号保存预约确认信息
     */
    @ApiOperation(value = "预约挂号确认", notes = "当日，预约挂号可用")
    @PostMapping(path = "confirmAppointment")
    public BaseResponse<String> confirmAppointment(
            @RequestBody ConfirmAppointmentVo confirmAppointmentVo) {
        // Stays null only if the service itself returns null, and the success response then
        // carries no id.
        String confirmAppointmentId = null;
        try {
            confirmAppointmentId = appointmentService.confirmAppointment(confirmAppointmentVo);
        } catch (ScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(confirmAppointmentId);
    }

    /**
     * 获取预约挂号确认信息
     */
    @ApiOperation(value = "获取预约挂号确认信息", notes = "当日，预约挂号可用")
    @GetMapping(path = "getConfirmAppointment")
    public BaseResponse<ConfirmAppointmentVo> getConfirmAppointment(String confirmAppointmentId) {
        // The id is not checked here, so whatever the service returns for a missing or blank id,
        // including null, is wrapped as success.
        ConfirmAppointmentVo confirmAppointmentVo = appointmentService.getConfirmAppointment(confirmAppointmentId);
        return BaseResponse.success(confirmAppointmentVo);
    }

    /**
     * 当日挂号挂号确认
     */
    @ApiOperation(value = "当日挂号挂号确认", notes = "当日挂号可用")
    @PostMapping(path = "dayAppointmentCreateOrder")
    public BaseResponse<String> dayAppointmentCreateOrder(
            @Valid @RequestBody AppointmentCreateOrderVoReq appointmentCreateOrderVoReq, BindingResult bindingResult) {

        // Because a BindingResult follows the @Valid argument, Spring puts validation failures
        // here instead of throwing, and only the first field error's default message is sent back.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        String sysAppointmentId = null;
        try {
            // Business failures arrive as AppointmentException and their message is passed on to
            // the caller unchanged.
            sysAppointmentId = appointmentService.dayAppointmentCreateOrder(appointmentCreateOrderVoReq);
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(sysAppointmentId);
    }

    /**
     * 查询确认支付的信息
     */
    @ApiOperation(value = "查询确认支付的信息", notes = "查询确认支付的信息")
    @GetMapping(path = "getConfirmPayInfo")
    public BaseResponse<GetConfirmPayInfoVoRes> getConfirmPayInfo(
            @RequestParam(value = "sysAppointmentId") String sysAppointmentId) {
        // The required sysAppointmentId makes Spring reject requests without it before this line
        // runs, but an empty value still reaches the service.
        GetConfirmPayInfoVoRes getConfirmPayInfoVoRes = appointmentService.getConfirmPayInfo(sysAppointmentId);
        return BaseResponse.success(getConfirmPayInfoVoRes);
    }

    /**
     * 当日挂号支付
     */
    @ApiOperation(value = "当日挂号支付", notes = "当日挂号支付")
    @PostMapping(path = "dayAppointmentPay")
    public BaseResponse<String> dayAppointmentPay(
            @Valid @RequestBody DayAppointmentPayVoReq dayAppointmentPayVoReq, BindingResult bindingResult) {

        if (bindingResult.hasErrors()) {
            return BaseResponse.error(
                    bindingResult.getFieldError().getDefaultMessage());
        }
        // Overwrites any busType and keyWord the client sent, so the service always sees the
        // same-day flag for this endpoint.
        dayAppointmentPayVoReq.setBusType(DAY_APPOINT);
        dayAppointmentPayVoReq.setKeyWord("dayAppointmentPay");
        try {
            return appointmentService.dayAppointmentPay(dayAppointmentPayVoReq);
        } catch (Exception e) {
            log.info("当日挂号支付失败："+e.getMessage());
            return BaseResponse.error("发起支付失败");
        }
    }

    /**
     * Same validation, flags and error handling as dayAppointmentPay, and the same busType and
     * keyWord; only the service method differs.
     */
    @ApiOperation(value = "当日挂号支付", notes = "当日挂号支付")
    @PostMapping(path = "dayAppointmentPayNew")
    public BaseResponse<String> dayAppointmentPayNew(
            @Valid @RequestBody DayAppointmentPayVoReq dayAppointmentPayVoReq, BindingResult bindingResult) {

        if (bindingResult.hasErrors()) {
            return BaseResponse.error(
                    bindingResult.getFieldError().getDefaultMessage());
        }
        dayAppointmentPayVoReq.setBusType(DAY_APPOINT);
        dayAppointmentPayVoReq.setKeyWord("dayAppointmentPay");
        try {
            return appointmentService.dayAppointmentPayNew(dayAppointmentPayVoReq);
        } catch (Exception e) {
            log.info("当日挂号支付失败："+e.getMessage());
            return BaseResponse.error("发起支付失败");
        }
    }

    @ApiOperation(value = "预约挂号支付", notes = "预约挂号支付")
    @PostMapping(path = "appointmentPay")
    public BaseResponse<String> appointmentPay(
            @Valid @RequestBody DayAppointmentPayVoReq dayAppointmentPayVoReq, BindingResult bindingResult) {

        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // Sets the advance-booking flag and its own keyWord, overriding client values, just as the
        // same-day payment handlers do.
        dayAppointmentPayVoReq.setBusType(CONFIRM_APPOINT);
        dayAppointmentPayVoReq.setKeyWord("appointmentPay");
        // There is no try block here, so any exception from the service propagates to the
        // framework rather than becoming an error response.
        BaseResponse<String> baseResponse = appointmentService.appointmentPay(dayAppointmentPayVoReq);
        return baseResponse;
    }

    @ApiOperation(value = "预约挂号支付", notes = "预约挂号支付")
    @PostMapping(path = "appointmentPayNew")
    public BaseResponse<String> appointmentPayNew(
            @Valid @RequestBody DayAppointmentPayVoReq dayAppointmentPayVoReq, BindingResult bindingResult) throws AppointmentException {

        // Differs from appointmentPay only in the service method called; the declared
        // AppointmentException is thrown on to the framework.
        if (bindingResult.hasErrors()) {
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        dayAppointmentPayVoReq.setBusType(CONFIRM_APPOINT);
        dayAppointmentPayVoReq.setKeyWord("appointmentPay");
        BaseResponse<String> baseResponse = appointmentService.appointmentPayNew(dayAppointmentPayVoReq);
        return baseResponse;
    }


    /**
     * 获取挂号成功信息
     */
    @ApiOperation(value = "获取挂号成功信息", notes = "挂号")
    @GetMapping(path = "getRegisteredSuccessfullyInfo")
    public BaseResponse<List<AppointmentRecordVo>> getRegisteredSuccessfullyInfo(String userId, String hospitalCode,
                                                                                 String appCode, String channelCode) {
        //获取当前时间的年月日
        Date start = new Date();
        //获取起始时间后 7 天的日期
        Date end = DateUtils.getDateAfter(start, 7);
        //转换时间格式
        SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd" );
        //转换开始时间格式
        String admDateStart = format.format(start);
        //转换结束时间的格式
        String admDateEnd = format.format(end);

        // A raw map is the query contract with the service, so its key names must match what the
        // service and its query read, and a renamed key silently drops that condition.
        Map queryMap = new HashMap<>();
        queryMap.put("admDateStart",admDateStart);
        queryMap.put("admDateEnd",admDateEnd);
        queryMap.put("userId",userId);
        // Restricts the results to records whose status equals the PAY value of
        // AppointmentStatusEnum.
        queryMap.put("appointStatus", AppointmentStatusEnum.PAY.getValue());
        // Holds the same formatted date as admDateStart, today, under a separate key.
        queryMap.put("now",admDateStart);
        queryMap.put("hospitalCode",hospitalCode);
        List<AppointmentRecordVo> appointmentRecordVoList = null;
        // Any exception is turned into a fixed message and is not logged, so the cause is lost at
        // this layer.
        try {
            appointmentRecordVoList = appointmentService.selectByUserIdAndStatus(queryMap,appCode,channelCode);
        } catch (Exception e) {
         return BaseResponse.error("获取挂号成功信息数据异常");
        }
        return BaseResponse.success(appointmentRecordVoList);
    }

    /**
     * 预约挂号挂号确认
     */
    @ApiOperation(value = "预约挂号挂号确认", notes = "预约挂号可用")
    @PostMapping(path = "appointmentCreateOrder")
    public BaseResponse<String> appointmentCreateOrder(
            @Valid @RequestBody AppointmentCreateOrderVoReq appointmentCreateOrderVoReq, BindingResult bindingResult) {

        if (bindingResult.hasErrors()) {
            return BaseResponse.error(
                    bindingResult.getFieldError().getDefaultMessage());
        }
        String sysAppointmentId = null;
        try {
            sysAppointmentId = appointmentService.appointmentCreateOrder(appointmentCreateOrderVoReq);
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(sysAppointmentId);
    }

    /**
     * 我的挂号列表
     */
    @ApiOperation(value = "我的挂号列表", notes = "挂号")
    @GetMapping(path = "getMyRegistrationList")
    public BaseResponse<List<AppointmentRecordVo>> getMyRegistrationList(String userId, String hospitalCode, String cardId) {

        // The three request values are copied as they arrive; none is checked, so any of them may
        // be null when the service runs.
        RegisterationQueryParamsDTO registerationQueryParamsDTO = new RegisterationQueryParamsDTO();
        registerationQueryParamsDTO.setUserId(userId);
        registerationQueryParamsDTO.setHospitalCode(hospitalCode);
        registerationQueryParamsDTO.setCardId(cardId);

        List<AppointmentRecordVo> appointmentRecordVoList = null;
        try {
            appointmentRecordVoList = appointmentService.getMyRegistrationList(registerationQueryParamsDTO);
        } catch (Exception e) {
            return BaseResponse.error("获取我的挂号记录数据异常");
        }
        return BaseResponse.success(appointmentRecordVoList);
    }

    /**
     * 我的挂号详情
     */
    @ApiOperation(value = "我的挂号详情", notes = "挂号")
    @GetMapping(path = "getMyRegistrationDetail")
    public BaseResponse<AppointmentRecordDetailVo> getMyRegistrationDetail(String sysAppointmentId) {

        // isBlank rejects null, empty and whitespace-only ids before the service is called.
        if (StringUtils.isBlank(sysAppointmentId)) {
            return BaseResponse.error("sysAppointmentId不能为空");
        }
        AppointmentRecordDetailVo appointmentRecordDetailVo = null;
        try {
            appointmentRecordDetailVo = appointmentService.getMyRegistrationDetail(sysAppointmentId);
        } catch (AppointmentException e) {
            return BaseResponse.error("查询我的挂号详情失败");
        }
        return BaseResponse.success(appointmentRecordDetailVo);
    }

    /**
     * 取消预约
     */
    @ApiOperation(value = "取消预约", notes = "取消预约")
    @PostMapping(path = "cancelAppointment")
    public BaseResponse<String> cancelAppointment(
            @Valid @RequestBody CancelAppointmentVoReq cancelAppointmentVoReq, BindingResult bindingResult) {

        if (bindingResult.hasErrors()) {
            return BaseResponse.error(
                    bindingResult.getFieldError().getDefaultMessage());
        }

        try {
            // The service returns nothing that is used; success means only that no
            // AppointmentException was thrown.
            appointmentService.cancelAppointment(cancelAppointmentVoReq);
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        }
        // Success carries no data payload.
        return BaseResponse.success();
    }

    /**
     * 取消预约 退号退费
     */
    @ApiOperation(value = "取消预约 退号退费", notes = "取消预约 退号退费")
    @PostMapping(path = "withdrawNumber")
    public BaseResponse<String> withdrawNumber(
            @Valid @RequestBody WithdrawNumberVoReq withdrawNumberVoReq, BindingResult bindingResult) {

        if (bindingResult.hasErrors()) {
            return BaseResponse.error(
                    bindingResult.getFieldError().getDefaultMessage());
        }
        try {
            // The service builds the full response, so both its success and its failure replies
            // pass through untouched; only AppointmentException is caught and turned into an error
            // with its message.
            return appointmentService.withdrawNumber(withdrawNumberVoReq);

        }  catch (AppointmentException e) {
            log.info("退号失败："+e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation(value = "取消预约 退号退费", notes = "取消预约 退号退费")
    @PostMapping(path = "withdrawNumberNew")
    public BaseResponse<String> withdrawNumberNew(
            @Valid @RequestBody WithdrawNumberVoReq withdrawNumberVoReq, BindingResult bindingResult) {

        if (bindingResult.hasErrors()) {
            return BaseResponse.error(
                    bindingResult.getFieldError().getDefaultMessage());
        }
        try {
            // Same validation and error handling as withdrawNumber, routed to the service's
            // withdrawNumberNew.
            return appointmentService.withdrawNumberNew(withdrawNumberVoReq);

        }  catch (AppointmentException e) {
            log.info("退号失败："+e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * Takes the same request type as the withdraw endpoints and calls the service's refund
     * directly; its annotation labels it a refund test.
     */
    @ApiOperation(value = "退费测试", notes = "取消预约 退号退费")
    @PostMapping(path = "refund")
    public BaseResponse<String> refund(
            @Valid @RequestBody WithdrawNumberVoReq withdrawNumberVoReq, BindingResult bindingResult) {

        if (bindingResult.hasErrors()) {
            return BaseResponse.error(
                    bindingResult.getFieldError().getDefaultMessage());
        }
        try {
            return appointmentService.refund(withdrawNumberVoReq);

        }  catch (AppointmentException e) {
            log.info("退号失败："+e.getMessage());
            return BaseResponse.error(e.getMessage());
        }
    }


    @ApiOperation(value = "管理员端退款,包括当日挂号和预约挂号", notes = "管理员端退款")
    @GetMapping(path = "appointmentRefund")
    public BaseResponse<String> appointmentRefund(String sysAppointmentId) throws AppointmentException {

        // Blank ids are rejected here, while AppointmentException from the service is declared and
        // left to the framework.
        if (StringUtils.isBlank(sysAppointmentId)) {
            return BaseResponse.error("sysAppointmentId不能为空");
        }
        BaseResponse<String> baseResponse = appointmentService.appointmentRefund(sysAppointmentId);
        return baseResponse;
    }

    /**
     * The annotation gives empty summary and notes, so the generated API docs carry no text for
     * this endpoint.
     */
    @ApiOperation(value = "", notes = "")
    @GetMapping(path = "/queryBill")
    public BaseResponse<List<QueryBillVoRes>> queryBill(String endTime,String starTime) {
        List<QueryBillVoRes> queryBillResVoList = null;
        // Passes endTime first and starTime second, the service's parameter order, with no null or
        // format check on either value.
        queryBillResVoList =  appointmentService.queryBill(endTime,starTime);
        return BaseResponse.success(queryBillResVoList);
    }


    @ApiOperation("流调调查")
    @PostMapping("/examine")
    public BaseResponse<String> examine(@RequestBody TExamineEntity examine){
        // The entity goes straight to the service; it has no @Valid, so no bean validation runs on
        // it.
        BaseResponse<String> baseResponse = appointmentService.examine(examine);
        return baseResponse;
    }

    @ApiOperation("核酸预约挂号")
    @PostMapping("/nucleicAppointToHis")
    BaseResponse<PayRegistrationRes> nucleicAppointToHis(@Valid @RequestBody DayAppointmentPayVoReq dayAppointmentPayVoReq){
        BaseResponse<PayRegistrationRes> baseResponse = appointmentService.nucleicAppointToHis(dayAppointmentPayVoReq);
        return baseResponse;
    }




}
