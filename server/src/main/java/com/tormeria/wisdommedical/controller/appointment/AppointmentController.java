/*
 * Exposes registration endpoints under /api/v1/appoint and passes each one to AppointmentService.
 * These cover creating same-day and booked orders, fetching pay info and paying, confirming,
 * listing and detailing a user's records, and cancelling, withdrawing or refunding. Order creation
 * returns a sysAppointmentId in the success body, and many later endpoints take that id. Error
 * handling varies per endpoint: some turn an exception into BaseResponse.error carrying its
 * message, some replace it with a fixed text, and some let it propagate. Only appointmentPay
 * overwrites request fields before the service call.
 */
package com.tormeria.wisdommedical.controller.appointment;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.model.appoint.GetAppointRecordReq;
import com.tormeria.his.model.appoint.GetAppointRecords;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.pojo.dto.RegisterationQueryParamsDTO;
import com.tormeria.wisdommedical.pojo.vo.AppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordDetailVo;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentCreateOrderVoReq;
import com.tormeria.wisdommedical.pojo.vo.DayAppointmentPayVoReq;
import com.tormeria.wisdommedical.pojo.vo.GetConfirmPayInfoVoRes;
import com.tormeria.wisdommedical.pojo.vo.WithdrawNumberVoReq;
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

/**
 * 挂号管理
 */
@RestController
@Api(tags = "挂号api")
@RequestMapping("/api/v1/appoint")
public class AppointmentController {

  private static final Logger log = LoggerFactory.getLogger(AppointmentController.class);

  private static final String DAY_APPOINT ="4";

  /**
   * Bus type that appointmentPay writes onto every booked-registration payment request, replacing
   * whatever the client sent.
   */
  private static final String CONFIRM_APPOINT ="5";

  /**
   * 预约挂号service
   */
  @Autowired
  private AppointmentService appointmentService;


  /**
   * 预约挂号确认
   */
  @ApiOperation(value = "预约挂号确认", notes = "预约挂号确认")
  @GetMapping("getConfirmAppointment")
  public BaseResponse<String> getConfirmAppointment(String sysAppointmentId){
    BaseResponse<String> confirmAppointment;
    try {
      // The service builds the BaseResponse itself, and it is returned as is; only an exception is
      // turned into an error whose text is the exception message.
      confirmAppointment = appointmentService.getConfirmAppointment(sysAppointmentId);
    } catch (Exception e) {
      log.error("预约挂号出现严重异常->{}", e);
      return BaseResponse.error(e.getMessage());
    }
    return confirmAppointment;
  }

  /**
   * 当日挂号挂号创建订单
   */
  @ApiOperation(value = "当日挂号挂号创建订单", notes = "当日挂号可用")
  @PostMapping("dayAppointmentCreateOrder")
  public BaseResponse<String> dayAppointmentCreateOrder(@RequestBody DayAppointmentCreateOrderVoReq dayAppointmentCreateOrderVoReq){
    String sysAppointmentId = null;
    try {
      // Any exception becomes an error carrying its message; on success the body is the
      // sysAppointmentId from the service.
      sysAppointmentId = appointmentService.dayAppointmentCreateOrder(dayAppointmentCreateOrderVoReq);
      } catch (Exception e) {
      log.error("订单失败 ->{}",e);
      return BaseResponse.error(e.getMessage());
    }
    return BaseResponse.success(sysAppointmentId);
  }



  /**
   * 查询确认支付的信息
   */
  @ApiOperation(value = "查询确认支付的信息", notes = "查询确认支付的信息")
  @GetMapping("getConfirmPayInfo")
  public BaseResponse<GetConfirmPayInfoVoRes> getConfirmPayInfo(@RequestParam("sysAppointmentId") String sysAppointmentId){
    // @RequestParam makes the id required, so Spring rejects a missing one before this runs; there
    // is no catch, and a null result is still wrapped as success.
    GetConfirmPayInfoVoRes getConfirmPayInfoVoRes = appointmentService.getConfirmPayInfo(sysAppointmentId);
    return BaseResponse.success(getConfirmPayInfoVoRes);
  }

  @ApiOperation(value = "预约挂号支付", notes = "预约挂号支付")
  @PostMapping("appointmentPay")
  public BaseResponse<String> appointmentPay(@Valid @RequestBody DayAppointmentPayVoReq dayAppointmentPayVoReq,
                              BindingResult bindingResult){
    if(bindingResult.hasErrors()){
      return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
    }
    // Both values are fixed here, so the service always receives busType "5" and keyWord
    // "appointmentPay" on this route, whatever the request held.
    dayAppointmentPayVoReq.setBusType(CONFIRM_APPOINT);
    dayAppointmentPayVoReq.setKeyWord("appointmentPay");
    BaseResponse<String> baseResponse = appointmentService.appointmentPay(dayAppointmentPayVoReq);
    return baseResponse;
  }

  /**
   * 获取挂号成功信息
   */
  @ApiOperation(value = "获取挂号成功信息", notes = "挂号")
  @GetMapping("getRegisteredSuccessfullyInfo")
  public BaseResponse<List<AppointmentRecordVo>> getRegisteredSuccessfullyInfo(String userId,String hospitalCode,String appCode,String channelCode){
    // The query window runs from now to DateUtils.getDateAfter(start, 7), and both ends are cut to
    // their date part below.
    Date start = new Date();
    Date end = DateUtils.getDateAfter(start, 7);

    // A new SimpleDateFormat per call keeps this non-thread-safe formatter from being shared
    // between concurrent requests.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    String admDateStart = format.format(start);
    String admDateEnd = format.format(end);

    // Raw Map with string keys, so these names must match what the service reads; nothing checks
    // them at compile time.
    Map queryMap = new HashMap();
    queryMap.put("admDateStart",admDateStart);
    queryMap.put("admDateEnd",admDateEnd);
    queryMap.put("userId",userId);
    // Restricts the query to the PAY status value, 7.
    queryMap.put("appointStatus", AppointmentStatusEnum.PAY.getValue());
    // now holds the same date string as admDateStart.
    queryMap.put("now",admDateStart);
    queryMap.put("hospitalCode",hospitalCode);

    List<AppointmentRecordVo> appointmentRecordVoList =null;
    try {
      appointmentRecordVoList = appointmentService.selectByUserIdAndStatus(queryMap,appCode,channelCode);
    } catch (Exception e){
      // The exception is neither logged nor returned; the client sees only a fixed message.
      return BaseResponse.error("获取挂号成功信息数据异常");
    }

    return BaseResponse.success(appointmentRecordVoList);
  }


  /**
   * 预约挂号挂号创建订单
   */
  @ApiOperation(value = "预约挂号挂号创建订单", notes = "预约挂号可用")
  @PostMapping("appointmentCreateOrder")
  public BaseResponse<String> appointmentCreateOrder(@Valid @RequestBody AppointmentCreateOrderVoReq appointmentCreateOrderVoReq,
                                                     BindingResult bindingResult){
    // Same validation pattern as appointmentPay: the first field error's message is returned and
    // the service is not called.
    if(bindingResult.hasErrors()){
      return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
    }
    String sysAppointmentId = null;
    try {
      sysAppointmentId = appointmentService.appointmentCreateOrder(appointmentCreateOrderVoReq);
    } catch (Exception e) {
      log.error("预约挂号出现异常{}",e);
      return BaseResponse.error(e.getMessage());
    }
    return BaseResponse.success(sysAppointmentId);
  }

  /**
   * 我的挂号列表
   */
  @ApiOperation(value = "我的挂号列表", notes = "挂号")
  @GetMapping("getMyRegistrationList")
  public BaseResponse<List<AppointmentRecordVo>> getMyRegistrationList(String userId, String hospitalCode, String cardId){
    // These parameters carry no @RequestParam, so each is optional and may be copied into the DTO
    // as null.
    RegisterationQueryParamsDTO registerationQueryParamsDTO = new RegisterationQueryParamsDTO();
    registerationQueryParamsDTO.setUserId(userId);
    registerationQueryParamsDTO.setHospitalCode(hospitalCode);
    registerationQueryParamsDTO.setCardId(cardId);
    List<AppointmentRecordVo> appointmentRecordVoList = null;
    try {
      appointmentRecordVoList = appointmentService.getMyRegistrationList(registerationQueryParamsDTO);
    } catch (Exception e) {
      // As in getRegisteredSuccessfullyInfo, the cause is dropped and a fixed message is returned.
      return BaseResponse.error("获取我的挂号记录数据异常");
    }
    return BaseResponse.success(appointmentRecordVoList);
  }
  /**
   * 我的挂号详情
   */
  @ApiOperation(value = "我的挂号详情", notes = "挂号")
  @GetMapping("getMyRegistrationDetail")
  public BaseResponse<AppointmentRecordDetailVo> getMyRegistrationDetail(String sysAppointmentId){
    // Null, empty or whitespace-only ids are rejected before the service call.
    if(StringUtils.isBlank(sysAppointmentId)){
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
   * 取消预约 退号退费
   */
  @ApiOperation(value = "取消预约 退号退费", notes = "取消预约 退号退费")
  @PostMapping("withdrawNumber")
  public BaseResponse<String> withdrawNumber(@Valid @RequestBody WithdrawNumberVoReq withdrawNumberVoReq,
                                             BindingResult bindingResult){
    if(bindingResult.hasErrors()){
      return BaseResponse.error(bindingResult.getFieldError().getDefaultMessage());
    }
    try {
      // The service's BaseResponse is returned directly; an AppointmentException's message is
      // logged at info level and becomes the error text.
      return appointmentService.withdrawNumber(withdrawNumberVoReq);
    } catch (AppointmentException e) {
      log.info("退号失败：" +e.getMessage());
      return BaseResponse.error(e.getMessage());
    }
  }

  /**
   * 管理员端退款,包括当日挂号和预约挂号
   */
  @ApiOperation(value = "管理员端退款,包括当日挂号和预约挂号", notes = "管理员端退款")
  @GetMapping("appointmentRefund")
  public BaseResponse<String> appointmentRefund(String sysAppointmentId){
    // Blank ids are rejected here; after this check there is no catch, so service exceptions
    // propagate.
    if(StringUtils.isBlank(sysAppointmentId)){
      return BaseResponse.error("sysAppointmentId不能为空");
    }
      BaseResponse<String> baseResponse = appointmentService.appointmentRefund(sysAppointmentId);
    return baseResponse;
    }
  /**
   * 查询挂号记录
   */
  @ApiOperation(value = "查询挂号记录", notes = "管理员端退款")
  @PostMapping("appointmentRecord")
  public BaseResponse<GetAppointRecords> appointmentRecord(@RequestBody GetAppointRecordReq getAppointRecordReq){
    // Passes the request straight through with no validation and wraps whatever comes back as
    // success.
    GetAppointRecords appointRecords = appointmentService.appointmentRecord(getAppointRecordReq);
    return BaseResponse.success(appointRecords);
  }
  /**
   * 取消预约退号
   */
  @ApiOperation(value = "取消预约退号", notes = "取消预约退号")
  @GetMapping("cancelAppointment")
  public BaseResponse<String> cancelAppointment(String sysAppointmentId)
      throws Exception{
    try {
      // Although the method declares throws Exception, it catches every Exception and returns its
      // message; unlike getMyRegistrationDetail, a blank id is not checked first.
      return appointmentService.cancelAppointment(sysAppointmentId);
    } catch (Exception e) {
      log.error("预约退号出现异常->{}",e);
      return BaseResponse.error(e.getMessage());
    }
  }



  /**
   * 当日挂号支付
   */
  @ApiOperation(value = "当日挂号支付", notes = "当日挂号支付")
  @PostMapping("dayAppointmentPay")
  public BaseResponse<String> dayAppointmentPay(@RequestBody DayAppointmentPayVoReq dayAppointmentPayVoReq)
      throws Exception{

    // Unlike appointmentPay, there is no @Valid check and no busType or keyWord overwrite; the
    // request reaches the service as sent, and exceptions propagate.
    return appointmentService.dayAppointmentPay(dayAppointmentPayVoReq);
  }

  /**
   * 当日退号
   */
  @ApiOperation(value = "当日退号", notes = "当日退号")
  @GetMapping("dayRefundNumber")
  public BaseResponse<String> dayRefundNumber(String sysAppointmentId)
      throws Exception{

    // No blank check and no catch; the id and any exception pass straight through.
    return appointmentService.dayRefundNumber(sysAppointmentId);
  }

  /**
   * 仅内部测试退款
   */
  @ApiOperation(value = "仅内部测试退款", notes = "仅内部测试退款")
  @GetMapping("dayRefundOnly")
  public BaseResponse<String> dayRefundOnly(@RequestParam String sysAppointmentId,@RequestParam String refundAmount)
      throws Exception{
    // Both parameters are required by @RequestParam; refundAmount stays a String and is passed to
    // the service unparsed.
    return appointmentService.dayRefundOnly(sysAppointmentId,refundAmount);
  }
}
