/*
 * Calls configured HTTP endpoints for mini-program subscribe messages, Android pushes, iOS pushes
 * and push configuration lookup. Each call posts its request as JSON and parses the reply into a
 * BaseResponse. The three push methods log any exception and return null. getPushConfig posts an
 * app code and push type, then unpacks the configuration JSON carried in the reply's clientCode
 * field in a way that depends on the push type.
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


    /**
     * 微信小程序模板消息
     * @param pushSubscribeMessageReqVO
     * @return
     */
    public BaseResponse<String> pushSubscribeMessage(PushSubscribeMessageReqVO pushSubscribeMessageReqVO){
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getWechatpushUrl(), JSON.toJSONString(pushSubscribeMessageReqVO));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            // Any exception in this block, including one from parsing or logging the reply, is
            // caught below and the method returns null.
            log.info("小程序推送返回值baseResponse: "+baseResponse.toString());
            return baseResponse;
        }catch (Exception e){
            log.error("pushSubscribeMessage:",e);
        }
       return null;
    }

    /**
     * 安卓推送
     * @param umPushMsgAndroidReqVO
     * @return
     */
    public BaseResponse<String> pushAndroidMessage(UmPushMsgAndroidReqVO umPushMsgAndroidReqVO){
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getAndroidPushurl(), JSON.toJSONString(umPushMsgAndroidReqVO));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("安卓推送返回值baseResponse: "+baseResponse.toString());
            return baseResponse;
        }catch (Exception e){
            log.error("pushAndroidMessage:",e);
        }
        return null;
    }

    /**
     * ios推送
     * @param umPushMsgIOSReqVo
     * @return
     */
    public BaseResponse<String> pushIOSMessage(UmPushMsgIOSReqVo umPushMsgIOSReqVo){
        try {
            String body = HttpKit.jsonPost(propertiesConstant.getIosPushurl(), JSON.toJSONString(umPushMsgIOSReqVo));
            BaseResponse<String> baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
            log.info("ios推送返回值baseResponse: "+baseResponse.toString());
            return baseResponse;
        }catch (Exception e){
            log.error("pushIOSMessage:",e);
        }
        return null;
    }


    /**
     * 获取推送配置信息（友盟多个审核版本，短信，号源变更，微信提醒）
     * @param appCode 应用code
     * @param pushType 推送类型
     * @param userType 用户类型
     * @param channlType 用户端：安卓，ios(只针对友盟推送有效)
     * @return
     */
    public PushConfigurationDetailVO getPushConfig(String appCode,String pushType,String userType,String channlType){
        PushConfigurationDetailVO configurationDetailVO=new PushConfigurationDetailVO();
        UcConfigurationDTO ucConfigurationDTO=new UcConfigurationDTO();
        ucConfigurationDTO.setType(pushType);
        ucConfigurationDTO.setAppCode(appCode);
        String body=null;
        try {
            // Only the HTTP call is guarded here; exceptions from parsing the reply further down
            // reach the caller.
            body = HttpKit.jsonPost(propertiesConstant.getPushConfigUrl(), JSON.toJSONString(ucConfigurationDTO));
        }catch (Exception e){
            log.error("getPushConfig:",e);
            return null;
        }
        BaseResponse baseResponse=JSONObject.toJavaObject(JSONObject.parseObject(body),BaseResponse.class);
        log.info("获取推送配置返回值baseResponse: "+baseResponse.toString());
        // A reply that does not report success yields null.
        if(!baseResponse.isSuccess()){
            log.error("推送返回值baseResponse为空");
            return null;
        }
        // data is serialized and parsed again to map it onto UcConfigurationVO, whose clientCode
        // holds the configuration as a JSON string.
        UcConfigurationVO ucConfigurationVO= JSONObject.parseObject(JSONObject.toJSONString(baseResponse.getData()),UcConfigurationVO.class);
        String configuration=ucConfigurationVO.getClientCode();
        log.info("推送返回值configuration "+configuration);
        // pushType must not be null. For youmengPush the configuration is a JSON array with one
        // entry per user type and device type.
        if(pushType.equals("youmengPush")){
            List<PushConfigurationDetailVO> configurationDetailVOS= JSONObject.parseArray(configuration,PushConfigurationDetailVO.class);
            log.info(" json转list ==configurationDetailVOS :{}", JSON.toJSONString(configurationDetailVOS));
            for(PushConfigurationDetailVO detailVO:configurationDetailVOS){
                // Each element needs a non-null userType and deviceType. A later match overwrites
                // an earlier one, and if nothing matches, the empty object created above is
                // returned instead of null.
                if(detailVO.getUserType().equals(userType) && detailVO.getDeviceType().equals(channlType)){
                    BeanUtils.copyProperties(detailVO,configurationDetailVO);
                }
            }
            return configurationDetailVO;
        }
        // For every other push type the configuration is a single JSON object.
        PushConfigurationDetailVO pushConfigurationDetailVO= JSONObject.parseObject(configuration,PushConfigurationDetailVO.class);
        log.info(" json转obj ==pushConfigurationDetailVO :{}", JSON.toJSONString(pushConfigurationDetailVO));
        if(pushType.equals("sms")){
            // For sms, signCode is itself a JSON string, and its doctorCode and patientCode are
            // copied onto the returned object.
            PushConfigSignCodeDetailVO pushConfigSignCodeDetailVO= JSONObject.parseObject(pushConfigurationDetailVO.getSignCode(),PushConfigSignCodeDetailVO.class);
            log.info(" json转obj ==pushConfigSignCodeDetailVO :{}", JSON.toJSONString(pushConfigSignCodeDetailVO));
            pushConfigurationDetailVO.setDoctorCode(pushConfigSignCodeDetailVO.getDoctorCode());
            pushConfigurationDetailVO.setPatientCode(pushConfigSignCodeDetailVO.getPatientCode());
        }
        return pushConfigurationDetailVO;
    }

}
