/*
 * Sends patient notifications for an appointment booking, an appointment cancellation and an
 * outpatient payment, choosing the delivery channel from the record's channel code. Each public
 * method compares that code with the Android, iOS and mini-program channel values, asks a private
 * builder for a request object, and hands it to the shared push helper, logging the request and
 * the response. App builders look up the user's last-login device token and mini-program builders
 * look up the user's openid. Each builder then fetches a push configuration by app code and
 * channel, and returns null when either lookup comes back empty; the public method then stops
 * without sending. Mini-program message data is an ordered map from a field label to a one-entry
 * map holding that field's text under "value". A static main runs a standalone configuration
 * request outside Spring.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretro.api.pojo.dto.UcConfigurationDTO;
import com.garretro.api.pojo.vo.UcConfigurationVO;
import com.tormeria.common.pojo.login.UcWxAuthReqVo;
import com.tormeria.common.pojo.login.UcWxAuthRespVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceReqVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceRespVo;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.pojo.vo.PushConfigSignCodeDetailVO;
import com.tormeria.wisdommedical.pojo.vo.PushConfigurationDetailVO;
import com.tormeria.wisdommedical.pojo.vo.PushSubscribeMessageReqVO;
import com.tormeria.wisdommedical.pojo.vo.UmPushMsgAndroidReqVO;
import com.tormeria.wisdommedical.pojo.vo.UmPushMsgIOSReqVo;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetUserInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.PushInfoManagerUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service with no per-call fields: the three injected helpers below are the only state
 * shared between calls, so the methods can run concurrently as far as those helpers allow.
 */
@Service
public class PushServiceImpl implements PushService {

    private static final Logger log = LoggerFactory.getLogger(PushServiceImpl.class);



    /**
     * Performs both the configuration lookups (getPushConfig) and the actual sends for Android,
     * iOS and mini-program messages; every builder and public method goes through it.
     */
    @Autowired
    private PushInfoManagerUtils pushInfoManagerUtils;

    /**
     * Supplies the app code passed as the first argument of every getPushConfig call, so all
     * channels read configuration under the same application.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;



    /**
     * User-center client used for the two identity lookups: the openid for mini-program pushes and
     * the last-login device for app pushes.
     */
    @Autowired
    private GetUserInfoUtil getUserInfoUtil;



    /**
     * Booking notification. The entity must carry a channel code, user id and appointment fields;
     * only the branch whose channel value equals the code builds and sends a message.
     */
    @Override
    public void appointmentSuccessMsgPush(AppointmentRecordEntity appointmentRecordEntity) {
        log.info("===========================进入了推送===================================");
        // The comparison is called on the enum value, so a null channel code simply matches no
        // branch and the method sends nothing.
        if (ChannelEnum.USER_ANDROID.getValue().equals(appointmentRecordEntity.getChannelCode())) {
            log.info("===========================Android推送===================================");
            /*
             * Android 推送
             * */
            UmPushMsgAndroidReqVO umPushMsgAndroidReqVO = this.buildAndroidAppointPushMsgTemplate(appointmentRecordEntity);
            // A null request means the device token or the push configuration was missing;
            // returning here leaves the method without reaching the later branches.
            if (null == umPushMsgAndroidReqVO) {
                log.info("======构建模板信息为null，推送失败=====");
                return;
            }
            log.info("====调用推送服务，请求参数：{}", JSON.toJSONString(umPushMsgAndroidReqVO));
            // The helper's response is only logged; whatever it reports, the booking flow carries
            // on.
            BaseResponse<String> response = pushInfoManagerUtils.pushAndroidMessage(umPushMsgAndroidReqVO);
            log.info("====调用推送服务，返回参数：{}",response.toString());
        }
        if (ChannelEnum.USER_IOS.getValue().equals(appointmentRecordEntity.getChannelCode())) {
            log.info("===========================IOS推送===================================");
            /*
             * IOS 推送
             * */
            UmPushMsgIOSReqVo umPushMsgIOSReqVo = this.buildIOSAppointPushMsgTemplate(appointmentRecordEntity);
            if (null == umPushMsgIOSReqVo) {
                log.info("======构建模板信息为null，推送失败=====");
                return;
            }
            log.info("====调用推送服务，请求参数：{}", JSON.toJSONString(umPushMsgIOSReqVo));
            BaseResponse<String> response = pushInfoManagerUtils.pushIOSMessage(umPushMsgIOSReqVo);
            log.info("====调用推送服务，返回参数：{}",response.toString());
        }
        // The mini-program branch goes through the openid and subscription-template path rather
        // than the device-token path.
        if (ChannelEnum.USER_APPLETS.getValue().equals(appointmentRecordEntity.getChannelCode())) {
            log.info("===========================小程序推送===================================");
            PushSubscribeMessageReqVO pushSubscribeMessageReqVO = this.buildAppointmentPushTemplateMsgVO(appointmentRecordEntity);
            if (null == pushSubscribeMessageReqVO) {
                log.info("======构建模板信息为null，推送失败=====");
                return;
            }
            log.info("====调用推送服务，请求参数：{}", JSON.toJSONString(pushSubscribeMessageReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
            log.info("====调用推送服务，返回参数：{}",response.toString());
        }


    }

    /**
     * Same dispatch as the booking push, but it calls the cancellation builders, which put the
     * date alone into the message without the time range.
     */
    @Override
    public void appointmentCancelMsgPush(AppointmentRecordEntity appointmentRecordEntity) {
        log.info("===========================进入了推送===================================");
        if (ChannelEnum.USER_ANDROID.getValue().equals(appointmentRecordEntity.getChannelCode())) {
            log.info("===========================app推送  android===================================");
            /*
             * Android 推送
             * */
            UmPushMsgAndroidReqVO umPushMsgAndroidReqVO = this.buildAndroidCancleAppointPushMsgTemplate(appointmentRecordEntity);
            if (null == umPushMsgAndroidReqVO) {
                log.info("======构建模板信息为null，推送失败=====");
                return;
            }
            log.info("====调用推送服务，请求参数：{}", JSON.toJSONString(umPushMsgAndroidReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushAndroidMessage(umPushMsgAndroidReqVO);
            log.info("====调用推送服务，返回参数：{}",response.toString());
        }
        if (ChannelEnum.USER_IOS.getValue().equals(appointmentRecordEntity.getChannelCode())) {
            log.info("===========================app推送  IOS===================================");
            /*
             * IOS 推送
             * */
            UmPushMsgIOSReqVo umPushMsgIOSReqVo = this.buildIOSAppointCanclePushMsgTemplate(appointmentRecordEntity);
            if (null == umPushMsgIOSReqVo) {
                log.info("======构建模板信息为null，推送失败=====");
                return;
            }
            log.info("====调用推送服务，请求参数：{}", JSON.toJSONString(umPushMsgIOSReqVo));
            BaseResponse<String> response = pushInfoManagerUtils.pushIOSMessage(umPushMsgIOSReqVo);
            log.info("====调用推送服务，返回参数：{}",response.toString());
        }
        if (ChannelEnum.USER_APPLETS.getValue().equals(appointmentRecordEntity.getChannelCode())) {
            log.info("===========================推送  小程序===================================");
            PushSubscribeMessageReqVO pushSubscribeMessageReqVO = this.buildCancelPushTemplateMsgVO(appointmentRecordEntity);
            if (null == pushSubscribeMessageReqVO) {
                log.info("======构建模板信息为null，推送失败=====");
                return;
            }
            log.info("====调用推送服务，请求参数：{}", JSON.toJSONString(pushSubscribeMessageReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
            log.info("====调用推送服务，返回参数：{}",response.toString());
        }

    }

    /**
     * Payment notification goes out only for the mini-program channel; Android and iOS channel
     * codes match nothing here, so no message is sent. payTime is placed into the template exactly
     * as the caller formatted it.
     */
    @Override
    public void outPatientSuccessMsgPush(OpBusinessOrderEntity opBusinessOrderEntity, String payTime) {
        log.info("===========================进入了门诊缴费推送===================================");
        if (ChannelEnum.USER_APPLETS.getValue().equals(opBusinessOrderEntity.getChannelCode())) {
            log.info("===========================推送  小程序===================================");
            PushSubscribeMessageReqVO pushSubscribeMessageReqVO = this.buildOutPatientPushTemplateMsgVO(opBusinessOrderEntity,payTime);
            if (null == pushSubscribeMessageReqVO) {
                log.info("======构建模板信息为null，推送失败=====");
                return;
            }
            log.info("====调用推送服务，请求参数：{}", JSON.toJSONString(pushSubscribeMessageReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
            log.info("====调用推送服务，返回参数：{}",response.toString());
        }
    }


    /***
     * 微信小程序推送模板
     *
     */
    private PushSubscribeMessageReqVO buildAppointmentPushTemplateMsgVO(AppointmentRecordEntity appointmentRecordEntity) {
        /*************  模板数据信息 **************/
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();

        //获取模板内容
        Map<String, Map<String, Object>> data = this.getAppointmentPushTemplateData(appointmentRecordEntity);
        // The openid is looked up after the template data has already been built, so a missing
        // openid still pays for the data work and any exception it raises.
        String wxOpenid = getWxOpenid(appointmentRecordEntity.getUserId());
        log.info("***从用户中心获取的openid {}", wxOpenid);
        //参数校验
        if (StringUtils.isEmpty(wxOpenid)) {
            return null;
        }
        //获取推送配置
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        // A configuration with no client code counts as absent, because the send request needs
        // that code to pick the client.
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())){
            return null;
        }
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        // The detail page carries the appointment id as a query parameter; for id 123 the page
        // becomes the register-detail path ending in "?id=123".
        pushSubscribeMessageReqVO.setPage("/wisdomTreatment/pages/registerDetail/index?id=" + appointmentRecordEntity.getSysAppointmentId());
        //挂号模板 treatment_warn
        pushSubscribeMessageReqVO.setTemplateCode("treatment_warn");
        // The client code comes from the "weChatApplets"/"patient"/"weChatApplets" configuration
        // entry fetched above.
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());

        return pushSubscribeMessageReqVO;
    }

    /**
     * Standalone entry point that fetches the mini-program configuration over HTTP and walks
     * through the parsing steps that turn the reply into configuration objects. It uses only the
     * static logger, so it runs without the Spring context.
     */
    public static void main(String[] args) {
        String url = "https://config.example/cloud/doctoruser/configuration/getdetail";
        PushConfigurationDetailVO configurationDetailVO = new PushConfigurationDetailVO();
        UcConfigurationDTO ucConfigurationDTO = new UcConfigurationDTO();
        ucConfigurationDTO.setType("weChatApplets");
        ucConfigurationDTO.setAppCode("jlrm_registered_notify");

        String body = null;
        try {
            // The configuration request is the serialized DTO with type "weChatApplets" and a
            // fixed app code; any exception prints the stack trace and ends the routine.
            body = HttpKit.jsonPost(url, JSON.toJSONString(ucConfigurationDTO));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The reply body is parsed into a generic BaseResponse, so its data field stays an untyped
        // JSON structure until it is converted below.
        BaseResponse baseResponse = JSONObject.toJavaObject(JSONObject.parseObject(body), BaseResponse.class);
        // If the request threw, the routine has already returned before the parse and log steps.
        log.info("获取推送配置返回值baseResponse: " + baseResponse.toString());
        // A failed response is only logged; execution continues, and the conversion below then
        // reads whatever data came back.
        if (!baseResponse.isSuccess()) {
            log.error("推送返回值baseResponse为空");
        }

        // The untyped data is written back out to JSON text and re-parsed into UcConfigurationVO,
        // which is how a generic map becomes a typed object. Its clientCode field itself holds
        // JSON text that the following steps parse again.
        UcConfigurationVO ucConfigurationVO = JSONObject.parseObject(JSONObject.toJSONString(baseResponse.getData()), UcConfigurationVO.class);
        String configuration = ucConfigurationVO.getClientCode();
        log.info("推送返回值configuration " + configuration);
        if ("patient".equals("youmengPush")) {
            /********json转list直接返回**********/
            List<PushConfigurationDetailVO> configurationDetailVOS = JSONObject.parseArray(configuration, PushConfigurationDetailVO.class);
            log.info(" json转list ==configurationDetailVOS :{}", JSON.toJSONString(configurationDetailVOS));
            // Each entry whose user type is "patient" and device type is "weChatApplets" has its
            // properties copied onto configurationDetailVO, so when several entries match, the
            // last one processed wins. detailVO.getUserType() must be non-null for the comparison.
            for (PushConfigurationDetailVO detailVO : configurationDetailVOS) {
                if (detailVO.getUserType().equals("patient") && detailVO.getDeviceType().equals("weChatApplets")) {
                    BeanUtils.copyProperties(detailVO, configurationDetailVO);
                }
            }

        }

        // The same configuration text is also parsed as a single detail object, the shape used for
        // the one-object case.
        PushConfigurationDetailVO pushConfigurationDetailVO = JSONObject.parseObject(configuration, PushConfigurationDetailVO.class);
        // json转obj
        log.info(" json转obj ==pushConfigurationDetailVO :{}", JSON.toJSONString(pushConfigurationDetailVO));
        if ("patient".equals("sms")) {
            // signCode is itself nested JSON; parsing it yields the doctor and patient codes,
            // which are then copied onto the outer detail object.
            PushConfigSignCodeDetailVO pushConfigSignCodeDetailVO = JSONObject.parseObject(pushConfigurationDetailVO.getSignCode(), PushConfigSignCodeDetailVO.class);
            // json转obj
            log.info(" json转obj ==pushConfigSignCodeDetailVO :{}", JSON.toJSONString(pushConfigSignCodeDetailVO));
            pushConfigurationDetailVO.setDoctorCode(pushConfigSignCodeDetailVO.getDoctorCode());
            pushConfigurationDetailVO.setPatientCode(pushConfigSignCodeDetailVO.getPatientCode());
        }

    }
    /***
     * 微信小程序推送模板
     *
     */
    private PushSubscribeMessageReqVO buildCancelPushTemplateMsgVO(AppointmentRecordEntity appointmentRecordEntity) {
        /*************  模板数据信息 **************/
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();

        //获取模板内容
        Map<String, Map<String, Object>> data = this.getCancelAppointmentPushTemplateData(appointmentRecordEntity);
        // As in the booking builder, the openid lookup comes after the data is built, so a failure
        // in the data step happens first.
        String wxOpenid = getWxOpenid(appointmentRecordEntity.getUserId());
        log.info("***从用户中心获取的openid {}", wxOpenid);
        //参数校验
        if (StringUtils.isEmpty(wxOpenid)) {
            return null;
        }
        //获取推送配置
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())){
            return null;
        }
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        // The page link reuses the booking detail page, so the user opens the same appointment
        // record after a cancellation.
        pushSubscribeMessageReqVO.setPage("/wisdomTreatment/pages/registerDetail/index?id=" + appointmentRecordEntity.getSysAppointmentId());
        //挂号模板 treatment_warn
        pushSubscribeMessageReqVO.setTemplateCode("treatment_warn");
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());

        return pushSubscribeMessageReqVO;
    }

    /**
     * 获取推送模板的数据信息
     *
     * @return
     */
    private Map<String, Map<String, Object>> getAppointmentPushTemplateData(AppointmentRecordEntity appointmentRecordEntity) {
        // LinkedHashMap keeps the fields in insertion order (patient, department, doctor, time,
        // remark), so the serialized data lists them in that order; each inner HashMap holds a
        // single "value" entry.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();
        Map<String, Object> patientName = new HashMap<>();
        patientName.put("value", appointmentRecordEntity.getPatientName());
        pushTemplateDataMap.put("就诊人", patientName);
        Map<String, Object> deptName = new HashMap<>();
        deptName.put("value", appointmentRecordEntity.getDeptName());
        pushTemplateDataMap.put("就诊科室", deptName);
        Map<String, Object> doctorName = new HashMap<>();
        // The doctor's name gets the fixed suffix "医生"; a docName of "X" becomes "X医生", and a null
        // name becomes "null医生" through string concatenation.
        doctorName.put("value", appointmentRecordEntity.getDocName() + "医生");
        pushTemplateDataMap.put("预约医生", doctorName);
        Map<String, Object> admTime = new HashMap<>();
        // The time part is the first five characters of admTimeRange plus ":00". For "08:30-09:00"
        // it becomes "08:30:00". A range shorter than five characters throws here when not blank;
        // a blank range yields the date alone. The caller builds this data before the openid
        // check, so a bad range fails even for users who would have been skipped.
        admTime.put("value", DateUtils.dateToYMDString(DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate())) + (StringUtils.isBlank(appointmentRecordEntity.getAdmTimeRange()) ? "" : " " + appointmentRecordEntity.getAdmTimeRange().substring(0, 5) + ":00"));
        pushTemplateDataMap.put("就诊时间", admTime);
        Map<String, Object> remark = new HashMap<>();
        // The remark is fixed text for a successful booking and does not depend on the entity.
        remark.put("value", "您已成功挂号,请按时间就诊");
        pushTemplateDataMap.put("提示说明", remark);
        return pushTemplateDataMap;
    }

    /**
     * 获取推送模板的数据信息
     *
     * @return
     */
    private Map<String, Map<String, Object>> getCancelAppointmentPushTemplateData(AppointmentRecordEntity appointmentRecordEntity) {
        // Builds the same five labelled fields as the booking data, in the same order, so one
        // template can render both messages.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();
        Map<String, Object> patientName = new HashMap<>();
        patientName.put("value", appointmentRecordEntity.getPatientName());
        pushTemplateDataMap.put("就诊人", patientName);
        Map<String, Object> deptName = new HashMap<>();
        deptName.put("value", appointmentRecordEntity.getDeptName());
        pushTemplateDataMap.put("就诊科室", deptName);
        Map<String, Object> doctorName = new HashMap<>();
        doctorName.put("value", appointmentRecordEntity.getDocName() + "医生");
        pushTemplateDataMap.put("预约医生", doctorName);
        Map<String, Object> admTime = new HashMap<>();
        // Same time rule as the booking template: the first five characters of admTimeRange plus
        // ":00". A range shorter than five characters throws when not blank; a blank range yields
        // the date alone. This runs before the openid lookup.
        admTime.put("value", DateUtils.dateToYMDString(DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate())) + (StringUtils.isBlank(appointmentRecordEntity.getAdmTimeRange()) ? "" : " " + appointmentRecordEntity.getAdmTimeRange().substring(0, 5) + ":00"));
        pushTemplateDataMap.put("就诊时间", admTime);
        Map<String, Object> remark = new HashMap<>();
        // Only this remark text separates the cancellation data from the booking data.
        remark.put("value", "您已成功退号，费用将退回原支付账户");
        pushTemplateDataMap.put("提示说明", remark);
        return pushTemplateDataMap;
    }

    /***
     * 获取用户中心openID
     * @param userId
     * @return
     */
    private String getWxOpenid(String userId) {

        // The lookup is keyed by user id with a fixed status of 1 and a fixed user type of 0; both
        // values are sent as shorts, as the request object requires.
        UcWxAuthReqVo ucWxAuthReqVo = new UcWxAuthReqVo();
        ucWxAuthReqVo.setUserId(userId);
        ucWxAuthReqVo.setStatus((short)1);
        ucWxAuthReqVo.setUserType((short)0);

        // A missing auth record gives null. A record whose openid is empty passes through
        // unchanged, which is why callers test the result with isEmpty rather than only for null.
        UcWxAuthRespVo respVo = getUserInfoUtil.getWxAuthByCondition(ucWxAuthReqVo);
        if (null != respVo) {
            return respVo.getWxOpenid();
        }

        return null;
    }

    /***
     * 获取用户中心deviceToken
     * @param userId
     * @return
     */
    private String getDeviceToken(String userId) {
        // User type 0 matches the value used in the openid lookup, so both lookups query the same
        // kind of user.
        short userType = 0;

        UserLastLoginDeviceReqVo userLastLoginDeviceReqVo = new UserLastLoginDeviceReqVo();
        userLastLoginDeviceReqVo.setUserId(userId);
        userLastLoginDeviceReqVo.setUserType(userType);

        // Logs the request object's toString output, which depends on that class.
        log.info("获取移动设备号入参userLastLoginDeviceReqVo:"+userLastLoginDeviceReqVo.toString());

        UserLastLoginDeviceRespVo userLastLoginDevice = getUserInfoUtil.getUserLastLoginDevice(userLastLoginDeviceReqVo);

        if(null == userLastLoginDevice){
            return null;
        }

        // The device number of the last login is used directly as the push device token; if the
        // user has logged in on several devices, only that last one is targeted.
        String deviceToken = userLastLoginDevice.getDeviceNumber();

        return deviceToken;
    }


    /***
     * IOS
     * @param appointmentRecordEntity
     * @return
     */
    private UmPushMsgIOSReqVo buildIOSAppointPushMsgTemplate(AppointmentRecordEntity appointmentRecordEntity) {
        // The token is fetched before the configuration, so a user with no device record never
        // triggers a configuration lookup.
        String deviceToken = getDeviceToken(appointmentRecordEntity.getUserId());

        if (StringUtils.isEmpty(deviceToken)) {
            return null;
        }

        //获取推送配置
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "youmengPush", "patient", "IOS");
        // The iOS entry is looked up with type "youmengPush", user type "patient" and device type
        // "IOS"; a missing entry or an empty client code gives null.
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }

        UmPushMsgIOSReqVo umPushMsgIOSReqVo = new UmPushMsgIOSReqVo();
        // The business code is a fixed string shared by all four app builders.
        umPushMsgIOSReqVo.setBusiCode("hlwyygh");
        umPushMsgIOSReqVo.setClientCode(pushConfig.getClientCode());
        String patientName = appointmentRecordEntity.getPatientName();
        // The booking date and time range are joined with a space, e.g. admDate plus "
        // 08:30-09:00"; unlike the mini-program data, this string is not reformatted.
        String admDate = appointmentRecordEntity.getAdmDate() + " " + appointmentRecordEntity.getAdmTimeRange();
        String hospitalName = appointmentRecordEntity.getHospitalName();
        String deptName = appointmentRecordEntity.getDeptName();
        String docName = appointmentRecordEntity.getDocName();
        umPushMsgIOSReqVo.setDeviceTokens(deviceToken);
        // MessageFormat fills placeholders {0}–{4} with patient, date, hospital, department and
        // doctor in that order. Every argument is a String, so each is inserted as-is with no
        // number or date formatting.
        String body = MessageFormat.format("{0}您好，您已成功支付{1} {2} {3} {4}医生看诊的挂号费用，点击详情可进入详情查看", patientName, admDate, hospitalName, deptName, docName);
        umPushMsgIOSReqVo.setBody(body);
        umPushMsgIOSReqVo.setTitle("预约挂号");
        umPushMsgIOSReqVo.setSubTitle("预约挂号");
        umPushMsgIOSReqVo.setDescription("预约挂号");
        umPushMsgIOSReqVo.setUserId(appointmentRecordEntity.getUserId());

        // The extra map carries the appointment id and a copy of the body, giving the client both
        // the record to open and the text. The initial capacity of 2 matches the two entries.
        Map<String, String> map = new HashMap<>(2);
        map.put("businessId", appointmentRecordEntity.getSysAppointmentId());
        map.put("content", umPushMsgIOSReqVo.getBody());
        umPushMsgIOSReqVo.setExtra(map);
        return umPushMsgIOSReqVo;
    }

    /*
    构建 IOS 取消预约模板
     */
    private UmPushMsgIOSReqVo buildIOSAppointCanclePushMsgTemplate(AppointmentRecordEntity appointmentRecordEntity) {
        // Same order as the booking builder: device token first, then the iOS configuration.
        String deviceToken = getDeviceToken(appointmentRecordEntity.getUserId());

        if (StringUtils.isEmpty(deviceToken)) {
            return null;
        }

        //获取推送配置
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "youmengPush", "patient", "IOS");
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }


        UmPushMsgIOSReqVo umPushMsgIOSReqVo = new UmPushMsgIOSReqVo();
        umPushMsgIOSReqVo.setBusiCode("hlwyygh");
        umPushMsgIOSReqVo.setClientCode(pushConfig.getClientCode());
        umPushMsgIOSReqVo.setDeviceTokens(deviceToken);
        //设置推送内容
        String admDate = appointmentRecordEntity.getAdmDate();
        String hospitalName = appointmentRecordEntity.getHospitalName();
        String deptName = appointmentRecordEntity.getDeptName();
        String docName = appointmentRecordEntity.getDocName();

        // Placeholders {0}–{3} take hospital, date, department and doctor; the patient's name is
        // not part of the cancellation text.
        String body = MessageFormat.format("您预约的{0} ,时间{1},{2}科室{3}医生的号，已经成功取消，谢谢您的支持。", hospitalName, admDate, deptName, docName);
        umPushMsgIOSReqVo.setBody(body);
        umPushMsgIOSReqVo.setTitle("预约挂号");
        umPushMsgIOSReqVo.setSubTitle("预约挂号");
        umPushMsgIOSReqVo.setDescription("预约挂号");
        umPushMsgIOSReqVo.setUserId(appointmentRecordEntity.getUserId());

        // The same two extras as the booking message, with the cancellation text as content.
        Map<String, String> map = new HashMap<>(2);
        map.put("businessId", appointmentRecordEntity.getSysAppointmentId());
        map.put("content", umPushMsgIOSReqVo.getBody());
        umPushMsgIOSReqVo.setExtra(map);
        return umPushMsgIOSReqVo;

    }


    /***
     * Android
     * @param appointmentRecordEntity
     * @return
     */
    private UmPushMsgAndroidReqVO buildAndroidAppointPushMsgTemplate(AppointmentRecordEntity appointmentRecordEntity) {
        // Android booking request: device token first, then the "Android" configuration entry,
        // returning null when either is missing.
        String deviceToken = getDeviceToken(appointmentRecordEntity.getUserId());

        if (StringUtils.isEmpty(deviceToken)) {
            return null;
        }

        //获取推送配置
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "youmengPush", "patient", "Android");
        // The configuration key differs from the iOS builder only in its device type, "Android"
        // instead of "IOS".
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }


        UmPushMsgAndroidReqVO umPushMsgAndroidReqVO = new UmPushMsgAndroidReqVO();
        umPushMsgAndroidReqVO.setBusiCode("hlwyygh");
        umPushMsgAndroidReqVO.setClientCode(pushConfig.getClientCode());
        String patientName = appointmentRecordEntity.getPatientName();
        String admDate = appointmentRecordEntity.getAdmDate() + " " + appointmentRecordEntity.getAdmTimeRange();
        String hospitalName = appointmentRecordEntity.getHospitalName();
        String deptName = appointmentRecordEntity.getDeptName();
        String docName = appointmentRecordEntity.getDocName();
        umPushMsgAndroidReqVO.setDeviceTokens(deviceToken);
        // The message text matches the iOS booking body word for word, but Android carries it in
        // the text field and sets no subtitle or description.
        String text = MessageFormat.format("{0}您好，您已成功支付{1} {2} {3} {4}医生看诊的挂号费用，点击详情可进入详情查看", patientName, admDate, hospitalName, deptName, docName);
        umPushMsgAndroidReqVO.setText(text);
        umPushMsgAndroidReqVO.setTitle("预约挂号");
        umPushMsgAndroidReqVO.setUserId(appointmentRecordEntity.getUserId());

        // The extras copy the text field, so content always equals the message shown.
        Map<String, String> map = new HashMap<>(2);
        map.put("businessId", appointmentRecordEntity.getSysAppointmentId());
        map.put("content", umPushMsgAndroidReqVO.getText());
        umPushMsgAndroidReqVO.setExtra(map);
        return umPushMsgAndroidReqVO;
    }

    /*
     *构建 Android 取消预约模板
     */
    private UmPushMsgAndroidReqVO buildAndroidCancleAppointPushMsgTemplate(AppointmentRecordEntity appointmentRecordEntity) {

        // Android cancellation follows the iOS cancellation builder, with text in place of body
        // and no subtitle or description.
        String deviceToken = getDeviceToken(appointmentRecordEntity.getUserId());

        if (StringUtils.isEmpty(deviceToken)) {
            return null;
        }

        //获取推送配置
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "youmengPush", "patient", "Android");
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }

        UmPushMsgAndroidReqVO umPushMsgAndroidReqVO = new UmPushMsgAndroidReqVO();
        umPushMsgAndroidReqVO.setBusiCode("hlwyygh");
        umPushMsgAndroidReqVO.setClientCode(pushConfig.getClientCode());
        //设置推送内容
        String admDate = appointmentRecordEntity.getAdmDate();
        String hospitalName = appointmentRecordEntity.getHospitalName();
        String deptName = appointmentRecordEntity.getDeptName();
        String docName = appointmentRecordEntity.getDocName();
        umPushMsgAndroidReqVO.setDeviceTokens(deviceToken);
        // Same four-placeholder pattern as the iOS cancellation, so both platforms show identical
        // wording.
        String text = MessageFormat.format("您预约的{0} ,时间{1},{2}科室{3}医生的号，已经成功取消，谢谢您的支持。", hospitalName, admDate, deptName, docName);
        umPushMsgAndroidReqVO.setText(text);
        umPushMsgAndroidReqVO.setTitle("预约挂号");
        umPushMsgAndroidReqVO.setUserId(appointmentRecordEntity.getUserId());

        Map<String, String> map = new HashMap<>(2);
        map.put("businessId", appointmentRecordEntity.getSysAppointmentId());
        map.put("content", umPushMsgAndroidReqVO.getText());
        umPushMsgAndroidReqVO.setExtra(map);
        return umPushMsgAndroidReqVO;
    }


    /***
     * 门诊缴费微信小程序推送模板
     *
     */
    private PushSubscribeMessageReqVO buildOutPatientPushTemplateMsgVO(OpBusinessOrderEntity opBusinessOrderEntity,String payTime) {

        // Payment message for the mini-program. Unlike the appointment builders, it logs an error
        // on each failed lookup and sets no page, so the message carries no detail link.
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();

        //获取模板内容
        Map<String, Map<String, Object>> data = this.getOutPatientPushTemplateData(opBusinessOrderEntity,payTime);
        //获取openid
        String wxOpenid = getWxOpenid(opBusinessOrderEntity.getUserId());
        //参数校验
        if (StringUtils.isEmpty(wxOpenid)) {
            // An empty openid stops the build before any configuration request is made.
            log.error("======从用户中心获取openid失败======");
            return null;
        }
        //获取推送配置
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())){
            log.error("======获取推送配置失败======");
            return null;
        }

        // Only the openid, template code "pay_success_notify", data and client code are set.
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        //门诊缴费模板 pay_success_notify
        pushSubscribeMessageReqVO.setTemplateCode("pay_success_notify");
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());

        return pushSubscribeMessageReqVO;
    }

    /**
     * 获取推送模板的数据信息
     *
     * @return
     */
    private Map<String, Map<String, Object>> getOutPatientPushTemplateData(OpBusinessOrderEntity opBusinessOrderEntity,String payTime) {
        // The data keys here start with "*" and end with a space, unlike the appointment labels;
        // they are used exactly as written, so the template fields must match them character for
        // character.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();
        Map<String, Object> admPatient = new HashMap<>();
        admPatient.put("value", opBusinessOrderEntity.getPatientName());
        pushTemplateDataMap.put("*就诊人 ", admPatient);
        Map<String, Object> serviceTime = new HashMap<>();
        serviceTime.put("value", payTime);
        pushTemplateDataMap.put("*缴费日期 ", serviceTime);
        Map<String, Object> money = new HashMap<>();
        // The amount is wrapped as "￥" + amount + "元", e.g. an amount of 25.50 gives "￥25.50元".
        // getMoney must be non-null because toString is called on it directly.
        money.put("value", "￥" + opBusinessOrderEntity.getMoney().toString() + "元");
        pushTemplateDataMap.put("*缴费金额 ", money);
        Map<String, Object> receiptId = new HashMap<>();
        receiptId.put("value", opBusinessOrderEntity.getReceiptId());
        pushTemplateDataMap.put("*订单号 ", receiptId);
        Map<String, Object> remark = new HashMap<>();
        // The remark is fixed text and does not depend on the order.
        remark.put("value", "缴费成功");
        pushTemplateDataMap.put("*备注 ", remark);
        return pushTemplateDataMap;
    }
}
