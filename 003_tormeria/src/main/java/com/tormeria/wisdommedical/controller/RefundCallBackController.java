/*
 * Receives refund-result notifications for outpatient fees, inpatient deposits, same-day
 * registration and appointment registration, and passes each POST body unchanged to the matching
 * RefundCallBackService method. An endpoint answers with the same SUCCESS body when the service
 * returns and also when it throws an exception that endpoint catches, so the notifying side gets
 * an acknowledgement even when processing failed here. The outpatient and inpatient endpoints
 * catch only their own exception type. The two registration endpoints catch every Exception and
 * log it.
 */
package com.tormeria.wisdommedical.controller;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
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

@RestController
@Api(tags = "退款回调api")
@RequestMapping("/api/v1/refundCallBack/")
public class RefundCallBackController {
    private static final Logger log = LoggerFactory.getLogger(RefundCallBackController.class);

    /**
     * 回调应答内容，处理成功与否都返回该值
     */
    public static final String SUCCESS = "success";
    @Autowired
    private RefundCallBackService refundCallBackService;

    @ApiOperation(value = "门诊缴费退款回调", notes = "门诊缴费退款回调")
    @PostMapping("outpatientRefundCallBack")
    @DisableAuthConfig
    public BaseResponse outpatientRefundCallBack(@RequestBody ResponseRefundNotifyRestVo responseNotifyRestVo) {
        try {
            refundCallBackService.outpatientRefundCallBack(responseNotifyRestVo);
        } catch (OutpatientPaymentException e) {
            e.printStackTrace();
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }


    @ApiOperation(value = "住院预交金退款回调", notes = "住院预交金退款回调")
    @PostMapping("inHospitalRefundCallBack")
    @DisableAuthConfig
    public BaseResponse inHospitalRefundCallBack(@RequestBody ResponseRefundNotifyRestVo responseNotifyRestVo) {
        try {
            refundCallBackService.inHospitalRefundCallBack(responseNotifyRestVo);
        } catch (InHospitalException e) {
            e.printStackTrace();
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }

    @ApiOperation(value = "当日挂号退款回调", notes = "当日挂号退款回调")
    @PostMapping("dayRegistRefundCallBack")
    @DisableAuthConfig
    public BaseResponse dayRegistRefundCallBack(@RequestBody ResponseRefundNotifyRestVo responseNotifyRestVo) {
        // Unlike the two callbacks above, this catches every Exception, so any service failure is
        // logged through the class logger and still acknowledged with SUCCESS.
        try {
            refundCallBackService.dayRegistRefundCallBack(responseNotifyRestVo);
        }catch (Exception e){
            log.error("预约挂号退款回调失败->{}",e);
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }
    @ApiOperation(value = "预约挂号，退款回调", notes = "预约挂号，退款回调")
    @PostMapping("appointRefundCallBack")
    @DisableAuthConfig
    public BaseResponse appointRefundCallBack(@RequestBody ResponseRefundNotifyRestVo responseNotifyRestVo) {
        // Uses the same catch-all handling as the same-day registration callback: the failure is
        // logged and SUCCESS is returned anyway.
        try {
            refundCallBackService.appointRefundCallBack(responseNotifyRestVo);
        }catch (Exception e){
            log.error("预约挂号退款回调出错->{}",e);
            return BaseResponse.success(SUCCESS);
        }
        return BaseResponse.success(SUCCESS);
    }

}
