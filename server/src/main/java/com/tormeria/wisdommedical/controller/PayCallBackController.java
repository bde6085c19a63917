/*
 * Receives payment notifications as ResponseNotifyRestVo bodies and hands each to the matching
 * PayCallBackService method; payPlatformCallBack instead answers a reconciliation query by posId
 * and tranDate. Only outpatientPaymentCallBack, yBdayAppointment and yBappointment verify a
 * signature first, through signed, which finds the merchant config from the configured merchant
 * code plus a per-business sequence and checks the notification against its applyKey. The handlers
 * differ in what they catch: some catch only AppointmentException and some catch any Exception,
 * and most still answer success after logging. outpatientPaymentCallBack and payPlatformCallBack
 * rethrow failures as IllegalStateException.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.config.annotation.RepeatSubmit;
import com.tormeria.wisdommedical.exception.AppointmentException;
import com.tormeria.wisdommedical.mapper.ServiceMerchantConfigMapper;
import com.tormeria.wisdommedical.model.ServiceMerchantConfigEntity;
import com.tormeria.wisdommedical.pojo.vo.PayPlatformCallBackVoRes;
import com.tormeria.wisdommedical.pojo.vo.ResponseNotifyRestVo;
import com.tormeria.wisdommedical.service.PayCallBackService;
import com.tormeria.wisdommedical.util.SignUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName :  PayCallBackController
 * @Description : 支付回调controller
 */
@RestController
@Api(tags = "支付回调api")
@RequestMapping("/api/v1/payCallBack")
public class PayCallBackController {

    private static final Logger log = LoggerFactory.getLogger(PayCallBackController.class);

    /**
     * Payload of every success reply, including the replies sent after a handler has swallowed a
     * service exception.
     */
    public static final String SUCCESS = "success";

    @Autowired
    private PayCallBackService payCallBackService;

    /**
     * Used only by signed, to find the merchant whose applyKey checks a callback's sign.
     */
    @Autowired
    private ServiceMerchantConfigMapper serviceMerchantConfigMapper;

    /**
     * Supplies the merchant code and the per-business sequences getBizSysSeqJF and getBizSysSeqGH
     * that select the merchant config.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /** 支付平台回调验签（服务内部的补偿调用不带签名，故在接口处验签） */
    private boolean signed(ResponseNotifyRestVo responseNotifyRestVo, String bizSysSeq) {
        // The outpatient route passes the JF sequence and both insurance registration routes pass
        // the GH sequence, so each business type is checked with its own merchant key.
        ServiceMerchantConfigEntity serviceMerchantConfigEntity = serviceMerchantConfigMapper.selectByMerSeqAndSysSeq(propertiesConstant.getMchCode(), bizSysSeq);
        // A missing merchant config counts as a failed check rather than causing a null
        // dereference; otherwise the result is SignUtil.checkSign on the notification's key/value
        // data with that config's applyKey.
        return null != serviceMerchantConfigEntity && SignUtil.checkSign(SignUtil.getKeyAndValue(responseNotifyRestVo), serviceMerchantConfigEntity.getApplyKey());
    }


    /**
     * No sign check here. An AppointmentException is logged and still answered with success, so
     * the platform gets the same reply either way; other exceptions propagate to Spring.
     */
    @ApiOperation(value = "当日挂号支付回调" , notes = "当日挂号支付回调")
    @PostMapping("dayAppointmentCallBack")
    @DisableAuthConfig
    public BaseResponse dayAppointmentCallBack(@RequestBody ResponseNotifyRestVo responseNotifyRestVo) {
        log.info("当日挂号挂号支付回调入ResponseNotifyRestVo{}",responseNotifyRestVo.toString());
        try {
            payCallBackService.dayAppointmentCallBack(responseNotifyRestVo);
        } catch (AppointmentException e) {
            log.error("当日挂号支付回调异常：",e);
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }

    /**
     * Same shape as dayAppointmentCallBack, except the input is logged inside the try; only
     * AppointmentException is caught.
     */
    @ApiOperation(value = "预约挂号支付回调" , notes = "预约挂号支付回调")
    @PostMapping("appointmentCallBack")
    @DisableAuthConfig
    public BaseResponse appointmentCallBack(@RequestBody ResponseNotifyRestVo responseNotifyRestVo) {
        try {
            log.info("预约挂号支付回调 入参：  ResponseNotifyRestVo{}",responseNotifyRestVo.toString());
            payCallBackService.appointmentCallBack(responseNotifyRestVo);
        } catch (AppointmentException e) {
            log.error("预约挂号支付回调异常：",e);
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }

    @ApiOperation(value = "支付对账平台专用" , notes = "支付对账平台专用")
    @PostMapping("payPlatformCallBack")
    public BaseResponse<List<PayPlatformCallBackVoRes>> payPlatformCallBack(@RequestParam("posId") String posId,@RequestParam("tranDate") String tranDate) {
        log.info("入参：{},{}",posId,tranDate);
        List<PayPlatformCallBackVoRes> orderRecordList = null;
        try {
              orderRecordList = payCallBackService.payPlatformCallBack(posId,tranDate);
            log.info("出参：{}",orderRecordList);
        } catch (Exception e) {
            log.error("支付对账平台异常：",e);
            // Any failure, checked or not, is rethrown wrapped, so the caller gets an error
            // instead of an empty success list.
            throw new IllegalStateException("支付对账平台异常", e);

        }
        return BaseResponse.success(orderRecordList);
    }

    /**
     * The sign is verified with the JF sequence before the service is touched; a failed check
     * returns an error response and the service is never called.
     */
    @ApiOperation(value = "门诊缴费支付回调" , notes = "门诊缴费支付回调")
    @PostMapping("outpatientPaymentCallBack")
    @DisableAuthConfig
    @RepeatSubmit
    public BaseResponse outpatientPaymentCallBack(@RequestBody ResponseNotifyRestVo responseNotifyRestVo) {
        log.info("PayCallBackController.outpatientPaymentCallBack->门诊缴费支付回调入参ResponseNotifyRestVo{}",responseNotifyRestVo.toString());
        if (!signed(responseNotifyRestVo, propertiesConstant.getBizSysSeqJF())) {
            log.error("验签失败，支付回调信息可能被篡改");
            return BaseResponse.error("验签失败");
        }
        try {
            payCallBackService.outpatientPaymentCallBack(responseNotifyRestVo);
        } catch (Exception e) {
            log.error("门诊缴费支付回调异常：",e);
            // Unlike the registration callbacks, a service failure here is rethrown, so the HTTP
            // reply is not the success body.
            throw new IllegalStateException("门诊缴费支付回调异常", e);
        }
        return BaseResponse.success(SUCCESS);
    }

    /**
     * No sign check and no input logging; any Exception from the service is logged and answered
     * with success.
     */
    @ApiOperation(value = "住院预交金支付回调" , notes = "住院预交金支付回调")
    @PostMapping("inHospDepositPayCallBack")
    @DisableAuthConfig
    @RepeatSubmit
    public BaseResponse inHospDepositPayCallBack(@RequestBody ResponseNotifyRestVo responseNotifyRestVo) {
        try {
            payCallBackService.inHospDepositPayCallBack(responseNotifyRestVo);
        } catch (Exception e) {
            log.error("住院预交金支付回调异常：",e);
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }

    @ApiOperation(value = "核酸支付回调" , notes = "核酸支付回调")
    @PostMapping("nucleicPayCallBack")
    @DisableAuthConfig
    public BaseResponse nucleicPayCallBack(@RequestBody ResponseNotifyRestVo responseNotifyRestVo) {
        log.info("住院预交金支付回调入参 responseNotifyRestVo:{}",responseNotifyRestVo.toString());
        try {
            // A caught AppointmentException has no return of its own; control falls through to the
            // single success return below.
            payCallBackService.nucleicPayCallBack(responseNotifyRestVo);
        }catch (AppointmentException e){
            log.error("住院预交金支付回调异常：",e);
        }
        return BaseResponse.success(SUCCESS);
    }

    /**
     * Insurance same-day route, checked with the GH sequence that yBappointment also uses. The
     * body is logged before the check, so rejected notifications are still recorded.
     */
    @ApiOperation(value = "当日挂号医保支付回调" , notes = "当日挂号医保支付回调")
    @PostMapping("yBdayAppointment")
    @DisableAuthConfig
    public BaseResponse yBdayAppointment(@RequestBody ResponseNotifyRestVo responseNotifyRestVo) {
        log.info("当日挂号医保支付回调入ResponseNotifyRestVo{}",responseNotifyRestVo.toString());
        if (!signed(responseNotifyRestVo, propertiesConstant.getBizSysSeqGH())) {
            log.error("验签失败，支付回调信息可能被篡改");
            return BaseResponse.error("验签失败");
        }
        try {
            payCallBackService.yBdayAppointment(responseNotifyRestVo);
        } catch (AppointmentException e) {
            log.error("当日挂号支付回调异常：",e);
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }

    @ApiOperation(value = "医保预约挂号支付回调" , notes = "医保预约挂号支付回调")
    @PostMapping("yBappointment")
    @DisableAuthConfig
    public BaseResponse yBappointment(@RequestBody ResponseNotifyRestVo responseNotifyRestVo) {
        // Here the sign check runs before the log line, so a rejected notification is not logged
        // with its body.
        if (!signed(responseNotifyRestVo, propertiesConstant.getBizSysSeqGH())) {
            log.error("验签失败，支付回调信息可能被篡改");
            return BaseResponse.error("验签失败");
        }
        try {
            log.info("医保预约挂号支付回调 入参：  ResponseNotifyRestVo{}",responseNotifyRestVo.toString());
            payCallBackService.yBappointment(responseNotifyRestVo);
        } catch (AppointmentException e) {
            log.error("医保预约挂号支付回调异常：",e);
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }

    /**
     * No sign check; any Exception is logged and still answered with success.
     */
    @ApiOperation(value = "病案复印支付回调" , notes = "病案复印支付回调")
    @PostMapping("medicalAppointPayCallBack")
    @DisableAuthConfig
    public BaseResponse medicalAppointPayCallBack(@RequestBody ResponseNotifyRestVo responseNotifyRestVo) {
        try {
            payCallBackService.medicalAppointPayCallBack(responseNotifyRestVo);
        } catch (Exception e) {
            log.error("病案复印支付回调异常：",e);
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }
}
