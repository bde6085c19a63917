/*
 * Relays prescription push and revoke requests to an external platform at platformMainUrl and
 * turns the remote JSON reply into success or error. Both relays follow the same path: serialize
 * the body, POST it, and treat an empty reply, a code of "0" or any exception as failure.
 * After-consultation messages are handed to the TaskExecutor and answered at once. An ID number
 * lookup against idCardQueryUrl splits the returned address into province, city and district, with
 * a fixed default when the lookup fails.
 */
package com.tormeria.wisdommedical.controller;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.pojo.vo.push.PlatformPushMainRequestVO;
import com.tormeria.wisdommedical.pojo.vo.push.RevokePrescriptionVo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.IdCardInfo;
import com.tormeria.wisdommedical.pojo.vo.repsvo.IdCardResVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.AfterConsultationVo;
import com.tormeria.wisdommedical.service.PushService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.task.TaskExecutor;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 *@Description: 处方流转
 */

@Api(tags = "处方流转推送 API")
@RestController
@RequestMapping("/api/platformMain")
public class PlatformMainController {

    private static final Logger log = LoggerFactory.getLogger(PlatformMainController.class);

    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private TaskExecutor taskExecutor;


    @Autowired
    private PushService pushService;

    /**
     * Base address of the prescription platform; each relay appends its own fixed path to it.
     */
    @Value("${platformMainUrl}")
    private String platformMainUrl;

    @Value("${idCardQueryUrl}")
    private String idCardQueryUrl;

    @PostMapping("/v1/platformPushMain")
    @ApiOperation(value = "推送处方", notes = "推送处方")
    public BaseResponse<Object> platformPushMain(@RequestBody @Validated PlatformPushMainRequestVO platformPushMainRequestVO) {
        String url = platformMainUrl + "/prescription/api/platformMain/v1/platformPushMain";
        try {
            log.info("推送处方推送入参->{}",JSON.toJSONString(platformPushMainRequestVO));
            String post = HttpUtil.post(url, JSON.toJSONString(platformPushMainRequestVO));
            log.info("推送处方返回值->{}",post);
            // An empty or null reply counts as failure before parsing, so parseObject is never
            // given an empty body.
            if (StringUtils.isEmpty(post)) {
                return BaseResponse.error("推送处方失败");
            }
            JSONObject jsonObject = JSON.parseObject(post);
            // Only a code of "0" is treated as failure, and its msg is passed back; any other
            // code, or no code at all (getString gives null), falls through to success.
            if ("0".equals(jsonObject.getString("code"))) {
                return BaseResponse.error(jsonObject.getString("msg"));
            }
        } catch (Exception e) {
            // Any exception from the HTTP call or the JSON parsing becomes the generic failure
            // message, without the cause.
            return BaseResponse.error("推送处方失败");
        }
        return BaseResponse.success();
    }


    @PostMapping("/v1/platformRevokeMain")
    @ApiOperation(value = "撤销处方", notes = "撤销处方")
    public BaseResponse<Object> platformRevokeMain(@RequestBody @Validated RevokePrescriptionVo  vo) {
        // Same relay flow as platformPushMain, using the revoke path and revoke failure text.
        String url = platformMainUrl + "/prescription/api/platformMain/v1/platformRevokeMain";
        try {
            log.info("撤销处方推送入参->{}", JSON.toJSONString(vo));
            String post = HttpUtil.post(url, JSON.toJSONString(vo));
            log.info("撤销处方返回值->{}",post);
            if (StringUtils.isEmpty(post)) {
                return BaseResponse.error("撤销处方失败");
            }
            JSONObject jsonObject = JSON.parseObject(post);
            if ("0".equals(jsonObject.getString("code"))) {
                return BaseResponse.error(jsonObject.getString("msg"));
            }
        } catch (Exception e) {
            return BaseResponse.error("撤销处方失败");
        }
        return BaseResponse.success();
    }


    @PostMapping("/v1/pushAfterConsultation")
    @ApiOperation(value = "诊后消息推送", notes = "诊后消息推送")
    public BaseResponse<Object> pushAfterConsultation(@RequestBody @Validated AfterConsultationVo afterConsultationVo) {

        // The push runs on an executor thread, so success is returned before it finishes and any
        // failure inside pushAfterConsultation never reaches this caller.
        taskExecutor.execute(() -> pushService.pushAfterConsultation(afterConsultationVo));
        return BaseResponse.success();
    }


    @GetMapping("getAdressByIdCard")
    @ApiOperation(value = "通过身份证号获取出生地", notes = "通过身份证号获取出生地")
    public BaseResponse<IdCardInfo> test(String idCard) {
        // The ID number is appended as the userid query parameter exactly as received.
        String body = HttpUtil.get(idCardQueryUrl + "/api/id/query?userid=" + idCard);
        IdCardResVo idCardResVo = JSON.parseObject(body, IdCardResVo.class);
        System.out.println(idCardResVo);
        IdCardInfo info = new IdCardInfo();
        // An address is read only from a non-null reply whose code equals 10000; any other reply
        // gets the fixed default below.
        if (idCardResVo != null && idCardResVo.getCode() == 10000) {
            // The first newAddress entry is preferred, and address is used only when that array is
            // empty.
            if (idCardResVo.getData().getNewAddress().length > 0) {
                String str =idCardResVo.getData().getNewAddress()[0];
                //分割之后以字符串数组的形式接收
                String[] parts = StringUtils.splitByWholeSeparator(str, " ");
                // Space-separated words fill province, city and district in order: "P C D X" gives
                // P, C and D and drops X, while "P C" leaves the district unset.
                for(int i=0;i<3 && i<parts.length;i++) {
                    if (i==0){
                        info.setProvinceName(parts[i]);
                    }
                    if (i==1){
                        info.setCityName(parts[i]);
                    }
                    if (i==2){
                        info.setCityAreaName(parts[i]);
                    }
                }

            }else {
                String str = idCardResVo.getData().getAddress();
                //分割之后以字符串数组的形式接收
                String[] parts = StringUtils.splitByWholeSeparator(str, " ");
                for(int i=0;i<3 && i<parts.length;i++) {
                    if (i==0){
                        info.setProvinceName(parts[i]);
                    }
                    if (i==1){
                        info.setCityName(parts[i]);
                    }
                    if (i==2){
                        info.setCityAreaName(parts[i]);
                    }
                }
            }
        }else {
            // 查询失败时使用默认地址
            info.setProvinceName("河南省");
            info.setCityName("洛阳市");
            info.setCityAreaName("西工区");
        }

        // Every path ends in success, even when the default address was used.
        return BaseResponse.success(info);
    }
}
