/*
 * Serves the registration workflow under /api/v1/appoint as thin handlers over AppointmentService,
 * plus one COVID-screening submission through ExamineService. A booking confirmation returns an id
 * that getConfirmAppointment reads back. Order creation returns the sysAppointmentId that the
 * pay-info, detail, cancellation and refund endpoints take as input. Most handlers catch one
 * checked service exception and return BaseResponse.error with its message. A few instead return a
 * fixed message, and the pay and admin-refund handlers pass back whatever BaseResponse the service
 * builds. Every endpoint except appointmentRefund is marked @DisableAuthConfig.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.ConfirmAppointmentVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.FlowModulationCreateVo;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.ExamineService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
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

/**
 * @Description: 挂号controller
 */
@RestController
@Api(tags = "挂号api")
@RequestMapping("/api/v1/appoint")
public class AppointmentController {

    private static final Logger log = LoggerFactory.getLogger(AppointmentController.class);

    @Autowired
    private AppointmentService appointmentService;

    @Autowired
    private ExamineService examineService;

    /**
     * @Description 预约挂号确认
     */
    @DisableAuthConfig
    @ApiOperation(value = "预约挂号确认", notes = "预约挂号可用")
    @PostMapping("confirmAppointment")
    public BaseResponse<String> confirmAppointment(@RequestBody ConfirmAppointmentVo confirmAppointmentVo) {
        String confirmAppointmentId = null;

        try {
            // Only ScheduleException is caught here, so on success the returned id goes out
            // wrapped in BaseResponse.success, and that same id is what getConfirmAppointment
            // later expects.
            confirmAppointmentId = appointmentService.confirmAppointment(confirmAppointmentVo);
        } catch (ScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }

        return BaseResponse.success(confirmAppointmentId);
    }

    /**
     * @Description 获取预约挂号确认信息
     */
    @DisableAuthConfig
    @ApiOperation(value = "获取预约挂号确认信息", notes = "预约挂号可用")
    @GetMapping("getConfirmAppointment")
    public BaseResponse<ConfirmAppointmentVo> getConfirmAppointment(String confirmAppointmentId) {
        // The id arrives as an unannotated query parameter, so a missing value reaches the service
        // as null. No check is made here, and the result is wrapped as success even if it is null.
        ConfirmAppointmentVo confirmAppointmentVo = appointmentService.getConfirmAppointment(confirmAppointmentId);
        return BaseResponse.success(confirmAppointmentVo);
    }

    /**
     * @Description 挂号挂号确认
     */
    @DisableAuthConfig
    @ApiOperation(value = "挂号挂号确认", notes = "挂号可用")
    @PostMapping("dayAppointmentCreateOrder")
    public BaseResponse<String> dayAppointmentCreateOrder(@Valid @RequestBody AppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq) {
        String sysAppointmentId = null;
        try {
            // The returned sysAppointmentId is the key for the later pay, detail, cancel and
            // refund calls in this controller.
            sysAppointmentId = appointmentService.appointmentCreateOrder(dayAppointmentCreateOrderVoReq);
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(sysAppointmentId);
    }

    /**
     * @Description 查询确认支付的信息
     */
    @DisableAuthConfig
    @ApiOperation(value = "查询确认支付的信息", notes = "查询确认支付的信息")
    @GetMapping("getConfirmPayInfo")
    public BaseResponse<GetConfirmPayInfoVoRes> getConfirmPayInfo(@RequestParam("sysAppointmentId") String sysAppointmentId) {
        GetConfirmPayInfoVoRes getConfirmPayInfoVoRes = appointmentService.getConfirmPayInfo(sysAppointmentId);
        return BaseResponse.success(getConfirmPayInfoVoRes);
    }

    /**
     * @Description 挂号支付
     */
    @DisableAuthConfig
    @ApiOperation(value = "挂号支付", notes = "挂号支付")
    @PostMapping("dayAppointmentPay")
    public BaseResponse<String> dayAppointmentPay(@Valid @RequestBody DayAppointmentPayVoReq dayAppointmentPayVoReq) {
        // No exception is caught here: the service builds the success or error response itself,
        // and this handler returns it unchanged.
        BaseResponse<String> baseResponse = appointmentService.appointmentPay(dayAppointmentPayVoReq);
        return baseResponse;
    }

    /**
     * @Description 我的挂号
     */
    @DisableAuthConfig
    @ApiOperation(value = "我的挂号列表", notes = "挂号")
    @GetMapping("getMyRegistrationList")
    public BaseResponse<List<AppointmentRecordVo>> getMyRegistrationList(String userId, String hospitalCode, String cardId, String deptCode) {
        // Any of the four filters may be null because none is marked required. The DTO carries
        // them as given, and the service decides how to treat missing ones.
        RegisterationQueryParamsDTO registerationQueryParamsDTO = new RegisterationQueryParamsDTO();
        registerationQueryParamsDTO.setUserId(userId);
        registerationQueryParamsDTO.setHospitalCode(hospitalCode);
        registerationQueryParamsDTO.setCardId(cardId);
        registerationQueryParamsDTO.setDeptCode(deptCode);
        List<AppointmentRecordVo> appointmentRecordVoList = null;
        try {
            appointmentRecordVoList = appointmentService.getMyRegistrationList(registerationQueryParamsDTO);
        } catch (Exception e) {
            // Any exception, not only a service-specific one, collapses into one fixed message,
            // and the original cause is neither logged nor returned.
            return BaseResponse.error("获取我的挂号记录数据异常");
        }
        return BaseResponse.success(appointmentRecordVoList);
    }

    /**
     * @Description 我的挂号详情
     */
    @DisableAuthConfig
    @ApiOperation(value = "我的挂号详情", notes = "挂号")
    @GetMapping("getMyRegistrationDetail")
    public BaseResponse<AppointmentRecordDetailVo> getMyRegistrationDetail(String sysAppointmentId) {
        // Blank ids, meaning null, empty or whitespace only, are rejected before the service is
        // called.
        if (StringUtils.isBlank(sysAppointmentId)) {
            return BaseResponse.error("sysAppointmentId不能为空");
        }
        AppointmentRecordDetailVo appointmentRecordDetailVo = null;
        try {
            appointmentRecordDetailVo = appointmentService.getMyRegistrationDetail(sysAppointmentId);
        } catch (AppointmentException e) {
            // Unlike most handlers here, the exception message is replaced with a fixed text, so
            // the caller cannot see why the lookup failed.
            return BaseResponse.error("查询我的挂号详情失败");
        }
        return BaseResponse.success(appointmentRecordDetailVo);
    }

    /**
     * @Description 取消预约 未支付只退号
     */
    @DisableAuthConfig
    @ApiOperation(value = "取消预约 未支付只退号", notes = "取消预约 未支付只退号")
    @GetMapping("withdrawNumber/callbackNumber")
    public BaseResponse<String> withdrawNumber(String sysAppointmentId) {
        BaseResponse<String> baseResponse = null;
        try {
            // This GET overload at withdrawNumber/callbackNumber covers the case named in its
            // description, cancelling without payment and releasing the slot. The POST overload
            // below handles cancellation with a refund.
            baseResponse = appointmentService.callBackNumber(sysAppointmentId);
            return baseResponse;
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * @Description 取消预约 退号退款
     */
    @DisableAuthConfig
    @ApiOperation(value = "取消预约 退号退款", notes = "取消预约 退号退款")
    @PostMapping("withdrawNumber")
    public BaseResponse<String> withdrawNumber(@Valid @RequestBody WithdrawNumberVoReq withdrawNumberVoReq, BindingResult bindingResult) {

        //校验参数
        if (bindingResult.hasErrors()) {
            // As in the other validated handlers, only the first field error's message is
            // reported, and the service is skipped.
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }

        BaseResponse<String> baseResponse = null;
        try {
            //取消预约 退号退款
            baseResponse = appointmentService.withdrawNumber(withdrawNumberVoReq);
            return baseResponse;
        } catch (AppointmentException e) {
            //退款失败
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * @Description 管理员端退款,包括当日挂号和预约挂号
     */
    @ApiOperation(value = "管理员端退款,包括当日挂号和预约挂号", notes = "管理员端退款")
    @GetMapping("appointmentRefund")
    public BaseResponse<String> appointmentRefund(String sysAppointmentId) {
        // This is the only endpoint here without @DisableAuthConfig. The blank check mirrors
        // getMyRegistrationDetail, and any failure has to come back inside the service's own
        // BaseResponse, since nothing is caught.
        if (StringUtils.isBlank(sysAppointmentId)) {
            return BaseResponse.error("sysAppointmentId不能为空");
        }
        BaseResponse<String> baseResponse = appointmentService.appointmentRefund(sysAppointmentId);
        return baseResponse;
    }

    /**
     * @Description 核酸流调信息
     */
    @DisableAuthConfig
    @ApiOperation(value = "核酸流调信息", notes = "核酸流调信息")
    @PostMapping("examine")
    public BaseResponse<String> examine(@RequestBody FlowModulationCreateVo flowModulationCreateVo) {
        Map map = examineService.careteExamine(flowModulationCreateVo);
        // The service reports its outcome as a raw map. A code equal to the Integer 0 is treated
        // as failure, and in both branches the map's msg entry becomes the response text.
        if (map.get("code").equals(0)) {
            return BaseResponse.error(map.get("msg").toString());
        }
        return BaseResponse.success(map.get("msg").toString());
    }

    /**
     * @Description 查询当前时间
     */
    @DisableAuthConfig
    @ApiOperation(value = "查询当前时间", notes = "查询当前时间")
    @GetMapping("/getCurrentDate")
    public BaseResponse<Date> getCurrentDate() {
        // Returns the server's clock at the time of the request, wrapped as a success response.
        return BaseResponse.success(new Date());
    }

}
