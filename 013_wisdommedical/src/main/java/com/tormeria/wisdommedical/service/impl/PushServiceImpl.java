/*
 * Sends appointment-booking, appointment-cancellation and outpatient-payment notices to a patient,
 * choosing the delivery path from the record's channel code. For the Android and iOS channels it
 * fetches the user's last-login device token and a client code from the push configuration, builds
 * a text message whose extra map carries the appointment id and the message text, and hands it to
 * the push helper. For the applets channel it fetches the user's openid and sends a subscribe
 * message whose data is an ordered map of named fields. Each builder returns null when the token,
 * openid or configured client code is missing, and the public methods then log and stop without
 * sending. The three injected helpers are the only shared state, and nothing is cached between
 * calls.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.tormeria.common.pojo.login.UcWxAuthReqVo;
import com.tormeria.common.pojo.login.UcWxAuthRespVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceReqVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceRespVo;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AdmTimeRangeEnum;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.pojo.vo.PushConfigurationDetailVO;
import com.tormeria.wisdommedical.pojo.vo.PushSubscribeMessageReqVO;
import com.tormeria.wisdommedical.pojo.vo.UmPushMsgAndroidReqVO;
import com.tormeria.wisdommedical.pojo.vo.UmPushMsgIOSReqVo;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetUserInfoUtil;
import com.tormeria.wisdommedical.util.PushInfoManagerUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PushServiceImpl implements PushService {

    private static final Logger log = LoggerFactory.getLogger(PushServiceImpl.class);

    /**
     * Supplies both the per-channel push configuration lookup and the three send calls: Android,
     * iOS and subscribe message.
     */
    @Autowired
    private PushInfoManagerUtils pushInfoManagerUtils;

    /**
     * Only its app code is read here, as the first argument of every push configuration lookup in
     * this class.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * Serves the two user lookups by user id: the auth record that carries the openid, and the
     * last login device that carries the device token.
     */
    @Autowired
    private GetUserInfoUtil getUserInfoUtil;


    /**
     * 挂号预约成功
     *
     * @param appointmentRecordEntity 预约记录
     */
    @Override
    public void appointmentSuccessMsgPush(AppointmentRecordEntity appointmentRecordEntity) {
        // The three channel checks are separate ifs tested in order Android, iOS, applets; a
        // channel code that matches none of them sends nothing and the method simply ends.
        log.info("===========================进入了推送===================================");
        if (ChannelEnum.USER_ANDROID.getValue().equals(appointmentRecordEntity.getChannelCode())) {
            log.info("===========================Android推送===================================");
            UmPushMsgAndroidReqVO umPushMsgAndroidReqVO = buildAndroidAppointPushMsgTemplate(appointmentRecordEntity);

            // A null template means no device token or no usable client code was found; the return
            // leaves the whole method, so the later channel checks are skipped too.
            if (null == umPushMsgAndroidReqVO) {
                log.info("======构建模板信息为null，推送失败=====");
                return;
            }
            log.info("====调用推送服务，请求参数：{}", JSON.toJSONString(umPushMsgAndroidReqVO));
            // The helper's response is only logged; its content does not change what this method
            // does.
            BaseResponse<String> response = pushInfoManagerUtils.pushAndroidMessage(umPushMsgAndroidReqVO);
            log.info("====调用推送服务，返回参数：{}", response.toString());

        }
        // Same steps as the Android branch, but with the iOS builder and the iOS send call.
        if (ChannelEnum.USER_IOS.getValue().equals(appointmentRecordEntity.getChannelCode())) {
            log.info("===========================IOS推送===================================");
            UmPushMsgIOSReqVo umPushMsgIOSReqVo = buildIOSAppointPushMsgTemplate(appointmentRecordEntity);
            if (null == umPushMsgIOSReqVo) {
                log.info("======构建模板信息为null，推送失败=====");
                return;
            }
            log.info("====调用推送服务，请求参数：{}", JSON.toJSONString(umPushMsgIOSReqVo));
            BaseResponse<String> response = pushInfoManagerUtils.pushIOSMessage(umPushMsgIOSReqVo);
            log.info("====调用推送服务，返回参数：{}", response.toString());
        }
        if (ChannelEnum.USER_APPLETS.getValue().equals(appointmentRecordEntity.getChannelCode())) {
            log.info("===========================小程序推送===================================");
            // For the applets channel the recipient is the user's openid rather than a device
            // token.
            PushSubscribeMessageReqVO pushSubscribeMessageReqVO = buildAppointmentPushTemplateMsgVO(appointmentRecordEntity);
            if (null == pushSubscribeMessageReqVO) {
                log.info("======构建模板信息为null，推送失败=====");
                return;
            }
            log.info("====调用推送服务，请求参数：{}", JSON.toJSONString(pushSubscribeMessageReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
            log.info("====调用推送服务，返回参数：{}", response.toString());

        }

    }

    /**
     * 挂号预约取消
     *
     * @param appointmentRecordEntity 预约记录
     */
    @Override
    public void appointmentCancelMsgPush(AppointmentRecordEntity appointmentRecordEntity) {

        log.info("===========================进入了推送===================================");
        if (ChannelEnum.USER_ANDROID.getValue().equals(appointmentRecordEntity.getChannelCode())) {
            log.info("===========================app推送  android===================================");
            // The cancellation builders write a text without the patient name or the time range;
            // see the Android and iOS cancel builders below.
            UmPushMsgAndroidReqVO umPushMsgAndroidReqVO = buildAndroidCancleAppointPushMsgTemplate(appointmentRecordEntity);
            if (null == umPushMsgAndroidReqVO) {
                log.info("======构建模板信息为null，推送失败=====");
                return;
            }
            log.info("====调用推送服务，请求参数：{}", JSON.toJSONString(umPushMsgAndroidReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushAndroidMessage(umPushMsgAndroidReqVO);
            log.info("====调用推送服务，返回参数：{}", response.toString());
        }
        if (ChannelEnum.USER_IOS.getValue().equals(appointmentRecordEntity.getChannelCode())) {
            log.info("===========================app推送  IOS===================================");
            UmPushMsgIOSReqVo umPushMsgIOSReqVo = buildIOSAppointCanclePushMsgTemplate(appointmentRecordEntity);
            if (null == umPushMsgIOSReqVo) {
                log.info("======构建模板信息为null，推送失败=====");
                return;
            }
            log.info("====调用推送服务，请求参数：{}", JSON.toJSONString(umPushMsgIOSReqVo));
            BaseResponse<String> response = pushInfoManagerUtils.pushIOSMessage(umPushMsgIOSReqVo);
            log.info("====调用推送服务，返回参数：{}", response.toString());
        }
        if (ChannelEnum.USER_APPLETS.getValue().equals(appointmentRecordEntity.getChannelCode())) {
            log.info("===========================推送  小程序===================================");
            // Sends the same data fields as the booking notice with a different remark and
            // template code.
            PushSubscribeMessageReqVO pushSubscribeMessageReqVO = buildCancelPushTemplateMsgVO(appointmentRecordEntity);
            if (null == pushSubscribeMessageReqVO) {
                log.info("======构建模板信息为null，推送失败=====");
                return;
            }
            log.info("====调用推送服务，请求参数：{}", JSON.toJSONString(pushSubscribeMessageReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
            log.info("====调用推送服务，返回参数：{}", response.toString());
        }

    }


    /**
     * 门诊缴费推送
     *
     * @param opBusinessOrderEntity 订单数据
     * @param payTime               缴费时间
     */
    @Override
    public void outPatientSuccessMsgPush(OpBusinessOrderEntity opBusinessOrderEntity, String payTime) {
        log.info("===========================进入了门诊缴费推送===================================");
        // Only the applets channel is handled for outpatient payment, so orders from any other
        // channel get no notice from this method.
        if (ChannelEnum.USER_APPLETS.getValue().equals(opBusinessOrderEntity.getChannelCode())) {
            log.info("===========================推送  小程序===================================");
            // payTime is passed on unchanged as the payment date field; this class neither parses
            // nor formats it.
            PushSubscribeMessageReqVO pushSubscribeMessageReqVO = buildOutPatientPushTemplateMsgVO(opBusinessOrderEntity, payTime);
            if (null == pushSubscribeMessageReqVO) {
                log.info("======构建模板信息为null，推送失败=====");
                return;
            }
            log.info("====调用推送服务，请求参数：{}", JSON.toJSONString(pushSubscribeMessageReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
            log.info("====调用推送服务，返回参数：{}", response.toString());
        }
    }


    /**
     * 挂号微信推送模板
     *
     * @param appointmentRecordEntity 预约记录实体
     * @return
     */
    private PushSubscribeMessageReqVO buildAppointmentPushTemplateMsgVO(AppointmentRecordEntity appointmentRecordEntity) {
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        // The data map is built before the openid check, so its date parsing and Integer.valueOf
        // run even when the method later returns null for a missing openid.
        Map<String, Map<String, Object>> data = getAppointmentPushTemplateData(appointmentRecordEntity);
        String wxOpenid = getWxOpenid(appointmentRecordEntity.getUserId());
        log.info("***从用户中心获取的openid {}", wxOpenid);
        // StringUtils.isEmpty treats both null and the empty string as missing, so either aborts
        // the build.
        if (StringUtils.isEmpty(wxOpenid)) {
            return null;
        }
        //查询该渠道下的推送信息
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        // Page is the applet path carried with the message, with the system appointment id as the
        // id query parameter, e.g. id 123 gives
        // /wisdomTreatment/pages/registerDetail/index?id=123.
        pushSubscribeMessageReqVO.setPage("/wisdomTreatment/pages/registerDetail/index?id=" + appointmentRecordEntity.getSysAppointmentId());
        // The cancellation builder below differs from this one only in this template code and in
        // the data map it uses.
        pushSubscribeMessageReqVO.setTemplateCode("register_warn");
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());
        return pushSubscribeMessageReqVO;
    }

    /**
     * 取消挂号推送 模板
     *
     * @param appointmentRecordEntity
     * @return
     */
    private PushSubscribeMessageReqVO buildCancelPushTemplateMsgVO(AppointmentRecordEntity appointmentRecordEntity) {
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        // Built from the cancellation data, whose fields match the booking data except for the
        // remark.
        Map<String, Map<String, Object>> data = getCancelAppointmentPushTemplateData(appointmentRecordEntity);
        String wxOpenid = getWxOpenid(appointmentRecordEntity.getUserId());
        log.info("***从用户中心获取的openid {}", wxOpenid);
        if (StringUtils.isEmpty(wxOpenid)) {
            return null;
        }
        //查询该渠道下的推送信息
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        pushSubscribeMessageReqVO.setPage("/wisdomTreatment/pages/registerDetail/index?id=" + appointmentRecordEntity.getSysAppointmentId());
        // Same page as the booking notice, so both messages carry the same appointment detail
        // path.
        pushSubscribeMessageReqVO.setTemplateCode("cancel_appointment_warn");
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());
        return pushSubscribeMessageReqVO;

    }

    /**
     * 挂号订阅消息 pushTemplateDataMap
     *
     * @param ar 预约记录实体
     * @return
     */
    private Map<String, Map<String, Object>> getAppointmentPushTemplateData(AppointmentRecordEntity ar) {
        // LinkedHashMap keeps insertion order, so the fields serialize as patient, department,
        // doctor, time, remark; each inner map holds only a value entry.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();

        Map<String, Object> patientName = new HashMap<>();
        patientName.put("value", ar.getPatientName());
        pushTemplateDataMap.put("就诊人", patientName);

        Map<String, Object> deptName = new HashMap<>();
        deptName.put("value", ar.getDeptName());
        pushTemplateDataMap.put("就诊科室", deptName);

        Map<String, Object> doctorName = new HashMap<>();
        // The doctor's name is followed by the fixed suffix 医生; string concatenation turns a null
        // name into the text null followed by that suffix.
        doctorName.put("value", ar.getDocName() + "医生");
        pushTemplateDataMap.put("预约医生", doctorName);

        Map<String, Object> admTime = new HashMap<>();
        // The time value is admDate parsed to a date and reformatted by DateUtils, then a space
        // and the display text that AdmTimeRangeEnum gives for the numeric admRange;
        // Integer.valueOf throws NumberFormatException when admRange is null or not a decimal
        // integer, and that exception leaves the push call.
        admTime.put("value", DateUtils.dateToYMDString(DateUtils.stringToSimpleDate(ar.getAdmDate())) + " " + AdmTimeRangeEnum.getDisplay(Integer.valueOf(ar.getAdmRange())));
        pushTemplateDataMap.put("就诊时间", admTime);

        Map<String, Object> remark = new HashMap<>();
        // Fixed remark confirming that the appointment booking succeeded.
        remark.put("value", "您好，您已预约挂号成功。");
        pushTemplateDataMap.put("提示说明", remark);

        return pushTemplateDataMap;
    }

    /**
     * 取消挂号消息模板
     *
     * @param ar 预约记录实体
     * @return
     */
    private Map<String, Map<String, Object>> getCancelAppointmentPushTemplateData(AppointmentRecordEntity ar) {
        // Same keys, order and value derivation as the booking data; only the remark text differs.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();

        Map<String, Object> patientName = new HashMap<>();
        patientName.put("value", ar.getPatientName());
        pushTemplateDataMap.put("就诊人", patientName);

        Map<String, Object> deptName = new HashMap<>();
        deptName.put("value", ar.getDeptName());
        pushTemplateDataMap.put("就诊科室", deptName);

        Map<String, Object> doctorName = new HashMap<>();
        doctorName.put("value", ar.getDocName() + "医生");
        pushTemplateDataMap.put("预约医生", doctorName);

        Map<String, Object> admTime = new HashMap<>();
        admTime.put("value", DateUtils.dateToYMDString(DateUtils.stringToSimpleDate(ar.getAdmDate())) + " " + AdmTimeRangeEnum.getDisplay(Integer.valueOf(ar.getAdmRange())));
        pushTemplateDataMap.put("就诊时间", admTime);

        Map<String, Object> remark = new HashMap<>();
        // Fixed remark saying the appointment was cancelled because the patient could not be
        // reached.
        remark.put("value", "未能与您取得联系，此次预约取消");
        pushTemplateDataMap.put("提示说明", remark);
        return pushTemplateDataMap;
    }

    /**
     * 根据userId获取openId
     *
     * @param userId 用户ID
     * @return
     */
    private String getWxOpenid(String userId) {
        //获取微信认证信息
        UcWxAuthReqVo ucWxAuthReqVo = new UcWxAuthReqVo();
        // Queries the auth record by user id with status fixed to 1 and user type fixed to 0, the
        // same user type that getDeviceToken sends.
        ucWxAuthReqVo.setUserId(userId);
        ucWxAuthReqVo.setStatus((short) 1);
        ucWxAuthReqVo.setUserType((short) 0);
        UcWxAuthRespVo respVo = getUserInfoUtil.getWxAuthByCondition(ucWxAuthReqVo);
        // Yields the openid from the returned record, or null when no record comes back; callers
        // treat null and empty alike.
        if (null != respVo) {
            return respVo.getWxOpenid();
        }
        return null;
    }

    /**
     * 获取设备号
     *
     * @param userId
     * @return
     */
    private String getDeviceToken(String userId) {
        // User type 0, matching the openid lookup in getWxOpenid.
        short userType = 0;
        UserLastLoginDeviceReqVo userLastLoginDeviceReqVo = new UserLastLoginDeviceReqVo();
        userLastLoginDeviceReqVo.setUserId(userId);
        userLastLoginDeviceReqVo.setUserType(userType);
        log.info("获取移动设备号入参userLastLoginDeviceReqVo:" + userLastLoginDeviceReqVo.toString());
        // A null result means the helper returned no login device, and the method then returns
        // null so the caller stops building.
        UserLastLoginDeviceRespVo userLastLoginDevice = getUserInfoUtil.getUserLastLoginDevice(userLastLoginDeviceReqVo);
        if (null == userLastLoginDevice) {
            return null;
        }
        // The device number of the latest login is used as the token, so each app message names a
        // single device.
        String deviceToken = userLastLoginDevice.getDeviceNumber();
        return deviceToken;
    }

    /**
     * iOS预约挂号推送信息
     *
     * @param appointmentRecordEntity
     * @return
     */
    private UmPushMsgIOSReqVo buildIOSAppointPushMsgTemplate(AppointmentRecordEntity appointmentRecordEntity) {
        //从用户中心获取设备号
        String deviceToken = getDeviceToken(appointmentRecordEntity.getUserId());
        // Without a device token there is nothing to address, so the builder stops before the
        // configuration lookup.
        if (StringUtils.isEmpty(deviceToken)) {
            return null;
        }
        //获取iOS推送配置信息
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "youmengPush", "patient", "IOS");
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }
        UmPushMsgIOSReqVo umPushMsgIOSReqVo = new UmPushMsgIOSReqVo();
        // All four app builders use this same business code.
        umPushMsgIOSReqVo.setBusiCode("hlwyygh");
        umPushMsgIOSReqVo.setClientCode(pushConfig.getClientCode());
        //推送通知内容
        String patientName = appointmentRecordEntity.getPatientName();
        // The time shown joins admDate and the getAdmTimeRange text with a space, whereas the
        // applets data derives the range from admRange via AdmTimeRangeEnum.
        String admDate = appointmentRecordEntity.getAdmDate() + " " + appointmentRecordEntity.getAdmTimeRange();
        String hospitalName = appointmentRecordEntity.getHospitalName();
        String deptName = appointmentRecordEntity.getDeptName();
        String docName = appointmentRecordEntity.getDocName();
        umPushMsgIOSReqVo.setDeviceTokens(deviceToken);
        // Placeholders 0 to 4 take patient, date with range, hospital, department and doctor in
        // that order; MessageFormat prints a null argument as null, and a single quote in any of
        // these texts would change how it parses the pattern.
        String body = MessageFormat.format("{0}您好，您已成功支付{1} {2} {3} {4}医生看诊的挂号费用，点击详情可进入详情查看", patientName, admDate, hospitalName, deptName, docName);
        umPushMsgIOSReqVo.setBody(body);
        umPushMsgIOSReqVo.setTitle("预约挂号");
        // Title, subtitle and description all get the same fixed text.
        umPushMsgIOSReqVo.setSubTitle("预约挂号");
        umPushMsgIOSReqVo.setDescription("预约挂号");
        umPushMsgIOSReqVo.setUserId(appointmentRecordEntity.getUserId());
        // Initial capacity 2 for the two entries; content is read back from the body just set, so
        // it always equals that body.
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("businessId", appointmentRecordEntity.getSysAppointmentId());
        map.put("content", umPushMsgIOSReqVo.getBody());
        umPushMsgIOSReqVo.setExtra(map);

        return umPushMsgIOSReqVo;
    }

    /**
     * iOS取消挂号推送信息
     *
     * @param appointmentRecordEntity
     * @return
     */
    private UmPushMsgIOSReqVo buildIOSAppointCanclePushMsgTemplate(AppointmentRecordEntity appointmentRecordEntity) {
        //从用户中心获取设备号
        String deviceToken = getDeviceToken(appointmentRecordEntity.getUserId());
        // Same lookup order as the booking builder: device token first, then the iOS
        // configuration.
        if (StringUtils.isEmpty(deviceToken)) {
            return null;
        }
        //获取推送配置信息
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "youmengPush", "patient", "IOS");
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }
        UmPushMsgIOSReqVo umPushMsgIOSReqVo = new UmPushMsgIOSReqVo();
        umPushMsgIOSReqVo.setBusiCode("hlwyygh");
        umPushMsgIOSReqVo.setClientCode(pushConfig.getClientCode());
        //推送通知内容
        umPushMsgIOSReqVo.setDeviceTokens(deviceToken);
        // The cancellation text uses admDate alone, without the time range that the booking text
        // appends.
        String admDate = appointmentRecordEntity.getAdmDate();
        String hospitalName = appointmentRecordEntity.getHospitalName();
        String deptName = appointmentRecordEntity.getDeptName();
        String docName = appointmentRecordEntity.getDocName();
        // Here the argument order is hospital, date, department, doctor, different from the
        // booking pattern, so any edit to the pattern must keep the indexes matched to the
        // arguments.
        String body = MessageFormat.format("您预约的{0} ,时间{1},{2}科室{3}医生的号，已经成功取消，谢谢您的支持。", hospitalName, admDate, deptName, docName);
        umPushMsgIOSReqVo.setBody(body);
        umPushMsgIOSReqVo.setTitle("预约挂号");
        umPushMsgIOSReqVo.setSubTitle("预约挂号");
        umPushMsgIOSReqVo.setDescription("预约挂号");
        umPushMsgIOSReqVo.setUserId(appointmentRecordEntity.getUserId());
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("businessId", appointmentRecordEntity.getSysAppointmentId());
        map.put("content", umPushMsgIOSReqVo.getBody());
        umPushMsgIOSReqVo.setExtra(map);
        return umPushMsgIOSReqVo;
    }

    /**
     * 安卓推送信息
     *
     * @param appointmentRecordEntity
     * @return
     */
    private UmPushMsgAndroidReqVO buildAndroidAppointPushMsgTemplate(AppointmentRecordEntity appointmentRecordEntity) {
        //从用户中心获取设备号
        String deviceToken = getDeviceToken(appointmentRecordEntity.getUserId());
        // Same steps as the iOS booking builder, except that the configuration is looked up for
        // Android and the message type is the Android one.
        if (StringUtils.isEmpty(deviceToken)) {
            return null;
        }
        //获取安卓推送配置信息
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "youmengPush", "patient", "Android");
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }
        UmPushMsgAndroidReqVO umPushMsgAndroidReqVO = new UmPushMsgAndroidReqVO();
        umPushMsgAndroidReqVO.setBusiCode("hlwyygh");
        umPushMsgAndroidReqVO.setClientCode(pushConfig.getClientCode());
        //推送通知内容
        String patientName = appointmentRecordEntity.getPatientName();
        String admDate = appointmentRecordEntity.getAdmDate() + " " + appointmentRecordEntity.getAdmTimeRange();
        String hospitalName = appointmentRecordEntity.getHospitalName();
        String deptName = appointmentRecordEntity.getDeptName();
        String docName = appointmentRecordEntity.getDocName();
        umPushMsgAndroidReqVO.setDeviceTokens(deviceToken);
        // Same pattern and argument order as the iOS booking body, stored as text.
        String text = MessageFormat.format("{0}您好，您已成功支付{1} {2} {3} {4}医生看诊的挂号费用，点击详情可进入详情查看", patientName, admDate, hospitalName, deptName, docName);
        umPushMsgAndroidReqVO.setText(text);
        // The Android message sets only a title; it has no subtitle or description fields set.
        umPushMsgAndroidReqVO.setTitle("预约挂号");
        umPushMsgAndroidReqVO.setUserId(appointmentRecordEntity.getUserId());
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("businessId", appointmentRecordEntity.getSysAppointmentId());
        // content mirrors the text just set, as the iOS builders mirror their body.
        map.put("content", umPushMsgAndroidReqVO.getText());
        umPushMsgAndroidReqVO.setExtra(map);

        return umPushMsgAndroidReqVO;
    }

    /**
     * 安卓取消挂号推送信息
     *
     * @param appointmentRecordEntity
     * @return
     */
    private UmPushMsgAndroidReqVO buildAndroidCancleAppointPushMsgTemplate(AppointmentRecordEntity appointmentRecordEntity) {
        //从用户中心获取设备号
        String deviceToken = getDeviceToken(appointmentRecordEntity.getUserId());
        // Token first, then the Android configuration, matching the other app builders.
        if (StringUtils.isEmpty(deviceToken)) {
            return null;
        }
        //获取推送配置信息
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "youmengPush", "patient", "Android");
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())) {
            return null;
        }
        UmPushMsgAndroidReqVO umPushMsgAndroidReqVO = new UmPushMsgAndroidReqVO();
        umPushMsgAndroidReqVO.setBusiCode("hlwyygh");
        umPushMsgAndroidReqVO.setClientCode(pushConfig.getClientCode());
        //推送通知内容
        String admDate = appointmentRecordEntity.getAdmDate();
        String hospitalName = appointmentRecordEntity.getHospitalName();
        String deptName = appointmentRecordEntity.getDeptName();
        String docName = appointmentRecordEntity.getDocName();
        umPushMsgAndroidReqVO.setDeviceTokens(deviceToken);
        // Same pattern and argument order as the iOS cancellation body.
        String text = MessageFormat.format("您预约的{0} ,时间{1},{2}科室{3}医生的号，已经成功取消，谢谢您的支持。", hospitalName, admDate, deptName, docName);
        umPushMsgAndroidReqVO.setText(text);
        umPushMsgAndroidReqVO.setTitle("预约挂号");
        umPushMsgAndroidReqVO.setUserId(appointmentRecordEntity.getUserId());
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("businessId", appointmentRecordEntity.getSysAppointmentId());
        map.put("content", umPushMsgAndroidReqVO.getText());
        umPushMsgAndroidReqVO.setExtra(map);
        return umPushMsgAndroidReqVO;
    }

    /**
     * 门诊缴费推送
     *
     * @param opBusinessOrderEntity
     * @param payTime
     * @return
     */
    private PushSubscribeMessageReqVO buildOutPatientPushTemplateMsgVO(OpBusinessOrderEntity opBusinessOrderEntity, String payTime) {
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        // As in the appointment builders, the data map is built before the openid and
        // configuration checks can abort.
        Map<String, Map<String, Object>> data = getOutPatientPushTemplateData(opBusinessOrderEntity, payTime);
        //获取用户openId
        String wxOpenid = getWxOpenid(opBusinessOrderEntity.getUserId());
        // Unlike the appointment builders, both failure paths here log at error level before
        // returning null.
        if (StringUtils.isEmpty(wxOpenid)) {
            log.error("======从用户中心获取openid失败======");
            return null;
        }
        //查询该渠道下的推送信息
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (null == pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())) {
            log.error("======获取推送配置失败======");
            return null;
        }
        // No page is set on this message, unlike the two appointment subscribe messages.
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        // Template code pay_success selects the payment template, paired with the data map built
        // below.
        pushSubscribeMessageReqVO.setTemplateCode("pay_success");
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());
        return pushSubscribeMessageReqVO;
    }

    /**
     * 门诊缴费推送数据
     *
     * @param opBusinessOrderEntity
     * @param payTime
     * @return
     */
    private Map<String, Map<String, Object>> getOutPatientPushTemplateData(OpBusinessOrderEntity opBusinessOrderEntity, String payTime) {
        // Keys here start with an asterisk and end with a space, unlike the appointment keys, and
        // they are sent exactly as written; LinkedHashMap keeps their insertion order.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();

        Map<String, Object> admPatient = new HashMap<>();
        admPatient.put("value", opBusinessOrderEntity.getPatientName());
        pushTemplateDataMap.put("*就诊人 ", admPatient);

        Map<String, Object> serviceTime = new HashMap<>();
        serviceTime.put("value", payTime);
        pushTemplateDataMap.put("*缴费日期 ", serviceTime);

        Map<String, Object> money = new HashMap<>();
        // The amount is getMoney().toString() framed by ￥ and 元, e.g. a money value printing as
        // 12.50 gives ￥12.50元; a null money value throws NullPointerException here.
        money.put("value", "￥" + opBusinessOrderEntity.getMoney().toString() + "元");
        pushTemplateDataMap.put("*缴费金额 ", money);

        Map<String, Object> receiptId = new HashMap<>();
        // The receipt id fills the order number field.
        receiptId.put("value", opBusinessOrderEntity.getReceiptId());
        pushTemplateDataMap.put("*订单号 ", receiptId);

        Map<String, Object> remark = new HashMap<>();
        // Fixed remark confirming the payment succeeded.
        remark.put("value", "您已缴费成功。");
        pushTemplateDataMap.put("*备注 ", remark);

        return pushTemplateDataMap;
    }

}
