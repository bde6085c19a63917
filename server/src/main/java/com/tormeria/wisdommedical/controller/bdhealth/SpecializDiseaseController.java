/*
 * Exposes REST endpoints under /api/v1/bdhealth, each of which forwards its request to
 * SpecializDiseaseService and returns the service's answer. Handlers whose service call can throw
 * BdHealthException catch it and return BaseResponse.error with the exception's message, so the
 * caller gets an error body rather than a failed request. The pushOrderInfo, messageSend and
 * getBaiduOrders handlers have no such catch, so anything thrown there leaves the handler. Apart
 * from the injected service, the handlers share no state and can be called in any order.
 */
package com.tormeria.wisdommedical.controller.bdhealth;

import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.config.DisableAuthConfig;
import com.tormeria.wisdommedical.exception.BdHealthException;
import com.tormeria.wisdommedical.pojo.bdvo.BaiduCommonResVo;
import com.tormeria.wisdommedical.pojo.bdvo.DoctorListUrlReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.DoctorListUrlResVo;
import com.tormeria.wisdommedical.pojo.bdvo.GetBaiduOrderReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.GetBaiduOrderResVo;
import com.tormeria.wisdommedical.pojo.bdvo.GetDocConsReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.GetDocConsResVo;
import com.tormeria.wisdommedical.pojo.bdvo.GetDocPackageReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.GetDocPackageResVo;
import com.tormeria.wisdommedical.pojo.bdvo.MessageSendReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.MessageSendResVo;
import com.tormeria.wisdommedical.pojo.bdvo.PatientMsgCountResVo;
import com.tormeria.wisdommedical.pojo.bdvo.PushOrderInfoReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.ZbDepartListResVo;
import com.tormeria.wisdommedical.pojo.bdvo.ZbGuideRedPointReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.ZbGuideRedPointResVo;
import com.tormeria.wisdommedical.service.SpecializDiseaseService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "百度专病api")
@RequestMapping("/api/v1/bdhealth")
public class SpecializDiseaseController {
    private static final Logger log = LoggerFactory.getLogger(SpecializDiseaseController.class);
    @Autowired
    private SpecializDiseaseService specializDiseaseService;
    @DisableAuthConfig
    @ApiOperation(value = "专病指导小红点提醒", notes = "专病指导小红点提醒")
    @PostMapping("/zbGuideRedPoint")
    public BaseResponse<ZbGuideRedPointResVo> zbGuideRedPoint(@Valid @RequestBody ZbGuideRedPointReqVo zbGuideRedPointReqVo) {
        // This empty response is only a starting value: it is replaced by the service result on
        // success, and on BdHealthException a fresh error response is returned instead. So the
        // empty object itself is never sent, and if the service returns null, null is what the
        // caller receives.
        BaseResponse<ZbGuideRedPointResVo> zbGuideRedPointResVo = new BaseResponse<ZbGuideRedPointResVo>();
        try {
            zbGuideRedPointResVo = specializDiseaseService.zbGuideRedPoint(zbGuideRedPointReqVo);
        } catch (BdHealthException e) {
            return BaseResponse.error(e.getMessage());
        }
        return zbGuideRedPointResVo;
    }
    @DisableAuthConfig
    @ApiOperation(value = "个人中心小红点(生产)", notes = "个人中心小红点(生产)")
    @GetMapping("/patientMsgCount")
    public BaseResponse<PatientMsgCountResVo> patientMsgCount(String appCode,String openId) {
        BaseResponse<PatientMsgCountResVo> patientMsgCountResVo = new BaseResponse<PatientMsgCountResVo>();
        try {
            patientMsgCountResVo = specializDiseaseService.patientMsgCount(appCode,openId);
        } catch (BdHealthException e) {
            return BaseResponse.error(e.getMessage());
        }
        return patientMsgCountResVo;
    }
    @DisableAuthConfig
    @ApiOperation(value = "查询专病科室列表", notes = "查询专病科室列表")
    @GetMapping("/zbDepartList")
    public BaseResponse<ZbDepartListResVo> zbDepartList(String appKey, String hosCode) {
        BaseResponse<ZbDepartListResVo> zbDepartListResVo = new BaseResponse<ZbDepartListResVo>();
        try {
            zbDepartListResVo = specializDiseaseService.zbDepartList(appKey,hosCode);
        } catch (BdHealthException e) {
            return BaseResponse.error(e.getMessage());
        }
        return zbDepartListResVo;
    }
    @DisableAuthConfig
    @ApiOperation(value = "q11111(生产)", notes = "1111111")
    @PostMapping("/pushOrderInfo")
    public boolean pushOrderInfo(@Valid @RequestBody PushOrderInfoReqVo pushOrderInfoReqVo) {
        // Unlike the other handlers, the service's boolean is the whole response body, not wrapped
        // in BaseResponse, and no exception is caught here.
        boolean pushResult = specializDiseaseService.pushOrderInfo(pushOrderInfoReqVo);
        return pushResult;
    }
    @DisableAuthConfig
    @ApiOperation(value = "判断当前医生是否开通专科服务(生产)", notes = "判断当前医生是否开通专科服务正式地址")
    @PostMapping("/getDocPackage")
    public BaseResponse<GetDocPackageResVo> getDocPackage(@Valid @RequestBody GetDocPackageReqVo getDocPackageReqVo) {
        // The service already builds the BaseResponse, so it is returned untouched. Only its
        // BdHealthException is converted, with the message becoming the error text.
        try {
            BaseResponse<GetDocPackageResVo> getDocPackage = specializDiseaseService.getDocPackage(getDocPackageReqVo);
            return getDocPackage;
        } catch (BdHealthException e) {
            return BaseResponse.error(e.getMessage());
        }
    }
    @DisableAuthConfig
    @ApiOperation(value = "判断当前医生是否开通在线咨询(生产)", notes = "判断当前医生是否开通在线咨询")
    @PostMapping("/getDocCons")
    public BaseResponse<GetDocConsResVo> getDocCons(@Valid @RequestBody GetDocConsReqVo getDocConsReqVo) {
        try {
            // Same pass-through pattern as getDocPackage: the service's own response on success,
            // an error response built from the exception message otherwise.
            BaseResponse<GetDocConsResVo> getDocConsRes = specializDiseaseService.getDocCons(getDocConsReqVo);
            return getDocConsRes;
        } catch (BdHealthException e) {
            return BaseResponse.error(e.getMessage());
        }
    }
    @DisableAuthConfig
    @ApiOperation(value = "判断当前医生是有同科室其他号的医生(生产)", notes = "判断当前医生是有同科室其他号的医生(生产)")
    @PostMapping("/doctorListUrl")
    public BaseResponse<DoctorListUrlResVo> doctorListUrl(@Valid @RequestBody DoctorListUrlReqVo doctorListUrlReqVo) {
        try {
            // Returns the service's response directly; a BdHealthException is mapped to an error
            // response below.
            BaseResponse<DoctorListUrlResVo> doctorListUrlResVo = specializDiseaseService.doctorListUrl(doctorListUrlReqVo);
            return doctorListUrlResVo;
        } catch (BdHealthException e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    @ApiOperation(value = "订阅消息接入(生产)", notes = "订阅消息接入(生产)")
    @PostMapping("/messageSend")
    public BaseResponse<MessageSendResVo> messageSend(@Valid @RequestBody MessageSendReqVo messageSendReqVo){
           // Nothing is caught here, so a service exception propagates out of the handler instead
           // of becoming an error body.
           BaseResponse<MessageSendResVo> messageSendResVo=specializDiseaseService.messageSend(messageSendReqVo);
           return messageSendResVo;
    }

    @ApiOperation(value = "获取订单信息", notes = "专病指导小红点提醒")
    @PostMapping("/getBaiduOrders")
    @DisableAuthConfig
    public BaiduCommonResVo<GetBaiduOrderResVo> getBaiduOrders(@RequestBody GetBaiduOrderReqVo getBaiduOrderReqVo){
        // The raw-typed instance is discarded at once, since the service result overwrites it on
        // the next line.
        BaiduCommonResVo<GetBaiduOrderResVo> baiduCommonResVo = new BaiduCommonResVo();
        baiduCommonResVo=specializDiseaseService.getBaiduOrders(getBaiduOrderReqVo);
        return baiduCommonResVo;
    }

}
