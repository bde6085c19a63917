/*
 * Endpoints under /api/v1/nucleicacid serve nucleic-acid test appointments: checking schedule
 * availability, creating an order and paying for it. The first two endpoints validate through a
 * BindingResult and turn their services' specific exceptions into error responses. The pay
 * endpoint builds a request for the hospital system itself and sends it through AppointmentClient,
 * with a fresh trade id from SnowflakeIdWorker. It then maps that client's FrontResponse onto a
 * BaseResponse.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.OutpatientPaymentException;
import com.tormeria.wisdommedical.exception.ScheduleException;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetScheduleVoReq;
import com.tormeria.wisdommedical.pojo.vo.repsvo.ScheduleStatusResVO;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.DoctorScheduleService;
import com.tormeria.wisdommedical.service.ScheduleService;

import com.tormeria.api.AppointmentClient;
import com.tormeria.his.model.base.FrontResponse;
import com.tormeria.his.model.nucleic.nucleicAcidAppointmentReq;
import com.tormeria.his.model.nucleic.nucleicAcidAppointmentRes;
import com.tormeria.wisdommedical.util.SnowflakeIdWorker;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 核酸预约获取源、预约下单
 */
@RestController
@Api(tags = {"核酸预约api"})
@RequestMapping("/api/v1/nucleicacid")
public class NucleicAcidAppointmenController {
    private static final Logger log = LoggerFactory.getLogger(NucleicAcidAppointmenController.class);
    // Used only by the availability query.
    @Autowired
    private ScheduleService scheduleService;
    @Autowired
    private DoctorScheduleService doctorScheduleService;
    @Autowired
    private AppointmentService appointmentService;
    // This is the remote client used only by the pay endpoint. Its FrontResponse is checked for
    // null and for a failure code before the body is used.
    @Autowired
    private AppointmentClient appointmentClient;
    // Supplies the numeric trade id for each pay request.
    @Autowired
    private SnowflakeIdWorker snowflakeIdWorker;

    private static final String DAY_APPOINT = "4";

    /**
     * 用户端号源有无
     */
    @ApiOperation(value = "用户端号源有无", notes = "用户端号源有无" )
    @GetMapping("/getScheduleStatus")
    public BaseResponse<List<ScheduleStatusResVO>> getScheduleStatus(@Valid GetScheduleVoReq getScheduleVoReq, BindingResult bindingResult){
        // Validation failures become an error response with the first field error's message
        // instead of an exception; BindingResult must directly follow the validated parameter for
        // this to work.
        if(bindingResult.hasErrors()){
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }

        // This stays null unless the service returns normally. A caught ScheduleException exits
        // early, so success is built only from a real result.
        List<ScheduleStatusResVO> scheduleStatusRes = null;
        // Only ScheduleException becomes an error response with its message; any other exception
        // propagates.
        try {
            scheduleStatusRes = scheduleService.getScheduleStatus(getScheduleVoReq);
        } catch (ScheduleException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(scheduleStatusRes);
    }

    /**
     * 核酸挂号创建订单
     */
    @ApiOperation(value = "核酸挂号创建订单", notes = "核酸挂号创建订单可用" )
    @PostMapping("nucleicAppointmentCreateOrder")
    public BaseResponse<String> nucleicAppointmentCreateOrder(@Valid @RequestBody DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq, BindingResult bindingResult){
        // Same validation handling as the schedule query: the first field error's message is
        // returned.
        if(bindingResult.hasErrors()){
            return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
        }
        // This is assigned only when order creation completes without either handled exception.
        String sysAppointmentId = null;
        // Both AppointmentException and OutpatientPaymentException become error responses with
        // their messages; the returned id is the success payload.
        try {
            sysAppointmentId = appointmentService.nucleicAppointmentCreateOrder(dayAppointmentCreateOrderVoReq);
        } catch (AppointmentException e) {
            return BaseResponse.error(e.getMessage());
        } catch (OutpatientPaymentException e) {
            return BaseResponse.error(e.getMessage());
        }
        return BaseResponse.success(sysAppointmentId);
    }

    /**
     * 核酸预约挂号支付
     */
    @ApiOperation(value = "核酸预约挂号支付", notes = "核酸预约挂号支付" )
    @PostMapping("nucleicAppointmentPay")
    public BaseResponse<nucleicAcidAppointmentRes> nucleicAppointmentPay(@RequestBody DayAppointmentCreateOrderVoReq createOrderVoReq) throws Exception {
        // The pay request is built directly from the order body without @Valid, so missing fields
        // are passed on as null.
        nucleicAcidAppointmentReq nucleicAcidReq = new nucleicAcidAppointmentReq();
        nucleicAcidReq.setPatientId(createOrderVoReq.getPatientId());
        // A new id is drawn on every call, so a repeated pay request for the same order is sent
        // with a different trade id.
        nucleicAcidReq.setTradeId(String.valueOf(snowflakeIdWorker.nextId()));
        nucleicAcidReq.setTelphone(createOrderVoReq.getPhoneNo());
        // The patient card number and HIS schedule id are copied into the client's cardNO and
        // schedId fields.
        nucleicAcidReq.setCardNO(createOrderVoReq.getPatientCardNo());
        nucleicAcidReq.setSchedId(createOrderVoReq.getScheduleHisId());
        // The endpoint declares Exception, so any exception from the remote call propagates rather
        // than becoming an error response.
        FrontResponse<nucleicAcidAppointmentRes> nucleicAcidResFront = appointmentClient.nucleicAcidAppointmentRes(nucleicAcidReq);
        // Only a null response or the code "0" counts as failure, and any other code is treated as
        // success. For example, code "0" with message "X" yields the error "核酸预约失败X", and a null
        // response yields just "核酸预约失败".
        if (null == nucleicAcidResFront || "0".equals(nucleicAcidResFront.getCode())) {
            return BaseResponse.error("核酸预约失败" + (null == nucleicAcidResFront ? "" : nucleicAcidResFront.getMessage()));
        }
        // The remote body is returned as the payload without being checked for null.
        return BaseResponse.success(nucleicAcidResFront.getBody());
    }

}
