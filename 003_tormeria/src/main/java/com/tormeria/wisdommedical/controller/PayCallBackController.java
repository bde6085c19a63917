/*
 * Receives payment-result notifications for several business types and forwards each request
 * object to the matching PayCallBackService method. The card-recharge, appointment, outpatient and
 * deposit handlers answer success(SUCCESS) even when the service throws; they only log the
 * failure. dayAppointmentCallBack catches only AppointmentException, and updateStatus prints any
 * failure and still answers success. The reconciliation query and insurance registration rethrow
 * failures wrapped in RuntimeException, and the insurance refund relays the service's own
 * BaseResponse. The only shared state is the injected service and the logger.
 */
package com.tormeria.wisdommedical.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.his.pojo.vo.appoint.HealthBackPayResVo;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.exception.InHospitalException;
import com.tormeria.wisdommedical.pojo.vo.HealthBackReqVo;
import com.tormeria.wisdommedical.pojo.vo.HealthRegisteredReqVo;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.pojo.vo.UpdateStatusVoReq;
import com.tormeria.wisdommedical.service.PayCallBackService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 支付回调
 */

@RestController
@Api(tags = "支付回调api")
@RequestMapping("/api/v1/payCallBack")
public class PayCallBackController {

    private static final Logger log = LoggerFactory.getLogger(PayCallBackController.class);

    /**
     * This is the payload of every acknowledgement from the notification handlers; it is wrapped
     * in BaseResponse.success rather than returned as raw text.
     */
    public static final String SUCCESS = "success";

    @Autowired
    private PayCallBackService payCallBackService;

    @ApiOperation(value = "", notes = "当日挂号支付回调")
    @PostMapping("dayAppointmentCallBack")
    @DisableAuthConfig
    public BaseResponse dayAppointmentCallBack(@RequestBody ResponseNotifyRestVo responseNotifyRestVo){
        try {
            // Only AppointmentException is caught. Any other exception escapes to Spring, so the
            // sender gets an error response instead of this acknowledgement.
            payCallBackService.dayAppointmentCallBack(responseNotifyRestVo);
        }catch (AppointmentException e){
           // The caught failure is printed to stderr rather than the class logger, and the reply
           // is the same success body as on the normal path.
           e.printStackTrace();
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }

    @ApiOperation(value = "就诊卡充值支付回调", notes = "就诊卡充值支付回调")
    @PostMapping("cardRechargeCallBack")
    @DisableAuthConfig
    public BaseResponse cardRechargeCallBack(@RequestBody ResponseNotifyRestVo responseNotifyRestVo){
        try {
            // WriteMapNullValue makes fastjson include null-valued fields, so absent notification
            // fields show up as null in the logged JSON.
            log.info("就诊卡充值支付回调 入参：  ResponseNotifyRestVo{}", JSON.toJSONString(responseNotifyRestVo,SerializerFeature.WriteMapNullValue));
            payCallBackService.cardRechargeCallBack(responseNotifyRestVo);
        }catch (Exception e){
            // Only the exception's toString() is logged, without a stack trace; the sender still
            // receives the success acknowledgement.
            log.error(String.valueOf(e));
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }

    @ApiOperation(value = "预约挂号支付回调", notes = "预约挂号支付回调")
    @PostMapping("appointmentCallBack")
    @DisableAuthConfig
    public BaseResponse appointmentCallBack(@RequestBody ResponseNotifyRestVo responseNotifyRestVo){
        try {
            log.info("预约挂号支付回调 入参：  ResponseNotifyRestVo{}", JSON.toJSONString(responseNotifyRestVo,SerializerFeature.WriteMapNullValue));
            payCallBackService.appointmentCallBack(responseNotifyRestVo);
        }catch (Exception e){
            log.error("预约挂号支付回调异常->{}", e);
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }

    @ApiOperation(value = "支付对账平台专用", notes = "支付对账平台专用")
    @PostMapping("payPlatformCallBack")
    public BaseResponse<List<PayPlatformCallBackVoRes>> payPlatformCallBack(@RequestParam("posId")String posId,
                                                       @RequestParam("tranDate")String tranDate){
        log.info("入参：{},{}",posId,tranDate);
        List<PayPlatformCallBackVoRes> orderRecordList = null;
        try {
            orderRecordList = payCallBackService.payPlatformCallBack(posId,tranDate);
            log.info("出参：{}",orderRecordList);
        } catch (Exception e) {
            log.error("支付对账平台查询异常->{}", e);
            // The failure is rethrown wrapped, so the caller sees Spring's error handling instead
            // of a BaseResponse error body. A null list from the service is still returned as
            // success.
            throw new RuntimeException(e);
        }
        return BaseResponse.success(orderRecordList);
    }

    @ApiOperation(value = "门诊缴费支付回调", notes = "门诊缴费支付回调")
    @PostMapping("outpatientPaymentCallBack")
    @DisableAuthConfig
    public BaseResponse outpatientPaymentCallBack(@RequestBody ResponseNotifyRestVo responseNotifyRestVo){
        // This handler logs through toString() instead of the fastjson serialization the other
        // handlers use.
        log.info("PayCallBackController.outpatientPaymentCallBack->门诊缴费支付回调入参ResponseNotifyRestVo{}",responseNotifyRestVo.toString());
        try {
            payCallBackService.outpatientPaymentCallBack(responseNotifyRestVo);
        }catch (Exception e){
            log.error("门诊缴费支付回调异常->{}", e);
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }

    @ApiOperation(value = "住院预交金支付回调", notes = "住院预交金支付回调")
    @PostMapping("inHospDepositPayCallBack")
    @DisableAuthConfig
    public BaseResponse inHospDepositPayCallBack(@RequestBody ResponseNotifyRestVo responseNotifyRestVo){
        log.info("住院预交金支付回调入参 responseNotifyRestVo:{}", JSON.toJSONString(responseNotifyRestVo,SerializerFeature.WriteMapNullValue));
        try {
            payCallBackService.inHospDepositPayCallBack(responseNotifyRestVo);
        }catch (Exception e){
            log.error("住院预交金支付回调失败->{}", e);
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }

    @ApiOperation(value = "支付完成后更新订单状态(保定专用)")
    @PostMapping("updateStatus")
    @DisableAuthConfig
    public BaseResponse updateStatus(@RequestBody UpdateStatusVoReq updateStatusVoReq){
        log.info("住院预交金支付回调入参 responseNotifyRestVo:{}", updateStatusVoReq.toString());
        try {
            payCallBackService.updateStatus(updateStatusVoReq);
        }catch (Exception e){
            // Any failure is only printed to stderr, and the endpoint answers success either way.
            e.printStackTrace();
        }
        return BaseResponse.success(SUCCESS);
    }

    @ApiOperation(value = "医保挂号(保定专用)")
    @PostMapping("/healthRegistered")
    public BaseResponse healthRegistered(@RequestBody @Valid HealthRegisteredReqVo healthRegisteredReqVo) throws InHospitalException {
        log.info("医保挂号入参 healthRegisteredReqVo:{}", healthRegisteredReqVo.toString());
        BaseResponse baseResponse = null;
        try {
            // The service builds the whole BaseResponse and this method only relays it. Because
            // @Valid has no BindingResult, an invalid body is rejected by Spring before this
            // point.
            baseResponse = payCallBackService.healthRegistered(healthRegisteredReqVo);
        } catch (Exception e) {
            log.error("医保挂号异常->{}", e);
            throw new RuntimeException(e);
        }
        return baseResponse;
    }

    @ApiOperation(value = "医保退号(保定专用)")
    @PostMapping("/healthBackPay")
    public BaseResponse<HealthBackPayResVo> healthBackPay(@RequestBody HealthBackReqVo healthBackReqVo){
        log.info("医保退号入参:{}",healthBackReqVo);
        // There is no @Valid and no try/catch, so the body reaches the service unvalidated and any
        // exception propagates as it is.
        BaseResponse<HealthBackPayResVo> healthBackPayResVoBaseResponse = payCallBackService.healthBackPay(healthBackReqVo);
        return healthBackPayResVoBaseResponse;
    }
}
