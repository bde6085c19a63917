/*
 * Sends push messages through three HTTP endpoints and reads push settings from a configuration
 * service. Each send method posts its request object as JSON to a URL from ProPropertiesConstant
 * and returns the parsed BaseResponse, or null when anything throws. getPushConfig asks the
 * configuration service for the settings of one app and push type. It then unpacks the JSON string
 * held in the reply's clientCode into a PushConfigurationDetailVO whose shape depends on the push
 * type.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretro.api.pojo.dto.UcConfigurationDTO;
import com.garretro.api.pojo.vo.UcConfigurationVO;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.pojo.vo.PushConfigSignCodeDetailVO;
import com.tormeria.wisdommedical.pojo.vo.PushConfigurationDetailVO;
import com.tormeria.wisdommedical.pojo.vo.PushSubscribeMessageReqVO;
import com.tormeria.wisdommedical.pojo.vo.UmPushMsgAndroidReqVO;
import com.tormeria.wisdommedical.pojo.vo.UmPushMsgIOSReqVo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PushInfoManagerUtils {
    private static final Logger log = LoggerFactory.getLogger(PushInfoManagerUtils.class);
    @Autowired
    private ProPropertiesConstant propertiesConstant;


    public BaseResponse<String> pushSubscribeMessage(PushSubscribeMessageReqVO pushSubscribeMessageReqVO) {
        // 微信小程序消息推送
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getWechatpushUrl(), com.alibaba.fastjson.JSON.toJSONString(pushSubscribeMessageReqVO));
            // Any failure here, including a reply that cannot be parsed or logged, lands in the
            // catch below, so callers must check for a null result rather than expect an
            // exception.
            BaseResponse<String> baseResponse = (BaseResponse<String>) JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("小程序推送返回值baseResponse: " + baseResponse.toString());
            return baseResponse;
        } catch (Exception e) {
            e.printStackTrace();
            // Failure is signalled by null, not by an error response, and the exception is only
            // printed.
            return null;

        }
    }
    /**
     * Same flow as pushSubscribeMessage; only the target URL and the request type differ.
     */
    public BaseResponse<String> pushAndroidMessage(UmPushMsgAndroidReqVO umPushMsgAndroidReqVO) {

        // 安卓消息推送
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getAndroidPushurl(), com.alibaba.fastjson.JSON.toJSONString(umPushMsgAndroidReqVO));
            BaseResponse<String> baseResponse = (BaseResponse<String>) JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("安卓推送返回值baseResponse: " + baseResponse.toString());
            return baseResponse;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as pushSubscribeMessage, posting to the iOS push URL.
     */
    public BaseResponse<String> pushIOSMessage(UmPushMsgIOSReqVo umPushMsgIOSReqVo) {

        // ios消息推送
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getIosPushurl(), com.alibaba.fastjson.JSON.toJSONString(umPushMsgIOSReqVo));
            BaseResponse<String> baseResponse = (BaseResponse<String>) JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("ios推送返回值baseResponse: " + baseResponse.toString());
            return baseResponse;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Only the HTTP call is guarded. Exceptions from parsing the body or the clientCode JSON
     * propagate to the caller. Null is returned when the call throws or when the service reports
     * failure.
     */
    public PushConfigurationDetailVO getPushConfig(String appCode,String pushType,String userType,String channlType) {
        PushConfigurationDetailVO configurationDetailVO = new PushConfigurationDetailVO();
        // 根据pushType 和  appCode 获取推送配置
        UcConfigurationDTO ucConfigurationDTO = new UcConfigurationDTO();
        ucConfigurationDTO.setType(pushType);
        ucConfigurationDTO.setAppCode(appCode);
        String body = null;
        try {
            body = HttpKit.jsonPost(propertiesConstant.getPushConfigUrl(), com.alibaba.fastjson.JSON.toJSONString(ucConfigurationDTO));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Converted with the raw BaseResponse class, so data arrives as a generic JSON value
        // rather than a typed object.
        BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
        log.info("获取推送配置返回值baseResponse: " + baseResponse.toString());
        if (!baseResponse.isSuccess()) {
            //isSuccess()为false 代表接口调用异常
            log.error("推送返回值baseResponse为空");
            return null;
        }
        // data is written back to JSON and parsed again to turn that generic value into a
        // UcConfigurationVO.
        UcConfigurationVO ucConfigurationVO = JSONObject.parseObject(JSONObject.toJSONString(baseResponse.getData()), UcConfigurationVO.class);
        String configuration =  ucConfigurationVO.getClientCode();
        log.info("推送返回值configuration "+ configuration);

        // For youmengPush, clientCode holds a JSON array with one entry per combination of user
        // type and device type.
        if(pushType.equals("youmengPush")){
            List<PushConfigurationDetailVO> configurationDetailVOS= JSONObject.parseArray(configuration,PushConfigurationDetailVO.class);
            log.info(" json转list ==configurationDetailVOS :{}",JSON.toJSONString(configurationDetailVOS));
            //根据UserType 筛选出 对应的推送配置
            for (PushConfigurationDetailVO detailVO:configurationDetailVOS) {
                if (detailVO.getUserType().equals(userType) && detailVO.getDeviceType().equals(channlType)){
                    BeanUtils.copyProperties(detailVO,configurationDetailVO);
                }
            }
            return configurationDetailVO;
        }else {
            // For every other push type, clientCode is a single JSON object.
            PushConfigurationDetailVO pushConfigurationDetailVO = JSONObject.parseObject(configuration,PushConfigurationDetailVO.class);
            log.info(" json转obj ==pushConfigurationDetailVO :{}",JSON.toJSONString(pushConfigurationDetailVO));
            if (pushType.equals("sms")){
                //其中signCode 为JSON字符串，需要解析回去 取出其中的doctorCode 与patientCode 作为签名  其余字段为空
                PushConfigSignCodeDetailVO pushConfigSignCodeDetailVO = JSONObject.parseObject(pushConfigurationDetailVO.getSignCode(),PushConfigSignCodeDetailVO.class);
                log.info(" json转obj ==pushConfigSignCodeDetailVO :{}",JSON.toJSONString(pushConfigSignCodeDetailVO));
                // Only doctorCode and patientCode are filled from the nested sign data. Other
                // fields keep whatever the outer JSON held.
                pushConfigurationDetailVO.setDoctorCode(pushConfigSignCodeDetailVO.getDoctorCode());
                pushConfigurationDetailVO.setPatientCode(pushConfigSignCodeDetailVO.getPatientCode());
            }
            return pushConfigurationDetailVO;
        }


    }


}
