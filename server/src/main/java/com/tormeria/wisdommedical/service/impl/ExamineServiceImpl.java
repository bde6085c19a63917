/*
 * Checks a screening questionnaire and sends appointment notices by SMS and by WeChat subscribe
 * message. careteExamine turns the list of answers into a string of 1s and 0s plus the joined text
 * of failed items, saves the record through ExamineMapper with type 0 or 1, and returns a code and
 * message map. registeredAppointmentMessagePush builds an SMS request from configuration fetched
 * via SmsPushUtils and sends it. inspectionCheckAppointmentPush resolves the user's openid from
 * the user center and the push client code, assembles ordered template data, and sends the
 * message, skipping the send when either lookup comes back empty.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.tormeria.common.pojo.login.UcWxAuthReqVo;
import com.tormeria.common.pojo.login.UcWxAuthRespVo;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.push.pojo.alisms.AliSmsSendAuthCodeReqPhoneVO;
import com.tormeria.usercenter.client.NodeAccountClient;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.mapper.ExamineMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.dto.GetSmsClientCodeDTO;
import com.tormeria.wisdommedical.pojo.dto.SmsConfigurationParametersDTO;
import com.tormeria.wisdommedical.pojo.vo.ExamineVo;
import com.tormeria.wisdommedical.pojo.vo.FlowModulationCreateVo;
import com.tormeria.wisdommedical.pojo.vo.FlowModulationInvestigationDto;
import com.tormeria.wisdommedical.pojo.vo.PushConfigurationDetailVO;
import com.tormeria.wisdommedical.pojo.vo.PushSubscribeMessageReqVO;
import com.tormeria.wisdommedical.service.ExamineService;
import com.tormeria.wisdommedical.util.AppletPushUtils;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetUserInfoUtil;
import com.tormeria.wisdommedical.util.PushInfoManagerUtils;
import com.tormeria.wisdommedical.util.SmsPushUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExamineServiceImpl implements ExamineService {
    private static final Logger log = LoggerFactory.getLogger(ExamineServiceImpl.class);

    @Autowired
    private ExamineMapper examineMapper;
    @Autowired
    private SmsPushUtils smsPushUtils;
    @Autowired
    private AppletPushUtils appletPushUtils;
    /**
     * Set once through the constructor and final, unlike the other dependencies, which are
     * field-injected after construction.
     */
    private final NodeAccountClient nodeAccountClient;
    /**
     * Key of the single entry in each template field map, so every field is sent as {"value":
     * ...}.
     */
    private static final String VALUE = "value";
    @Autowired
    private PushInfoManagerUtils pushInfoManagerUtils;
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    @Autowired
    private GetUserInfoUtil getUserInfoUtil;

    /**
     * Template code placed on every subscribe message built by buildAppointmentPushTemplateMsgVO.
     */
    public static final String INSPECTION_INSPECTION_APPOINTMENT_WX_TEMPLATE_CODE ="lyt_check_notify";
    private static final String WX_PLATFORM = "wx";
    private static final String WX_CLIENT_CODE = "WX_LYT";
    @Override
    public Map<String, Object> careteExamine(FlowModulationCreateVo flowModulationCreateVo) {
        ExamineVo examineVo = new ExamineVo();
        // 看需要什么字段复制
        examineVo.setName(flowModulationCreateVo.getFmName());
        examineVo.setPhone(flowModulationCreateVo.getFmPhone());
        examineVo.setAddress(flowModulationCreateVo.getFmAddress());
        examineVo.setIdNo(flowModulationCreateVo.getFmId());
        examineVo.setUserId(flowModulationCreateVo.getUserId());
        // Card id and temperature are stored as empty strings rather than left null.
        examineVo.setCardId("");
        examineVo.setTemperature("");
        StringBuilder examine = new StringBuilder();
        StringBuilder reason = new StringBuilder();
        // Builds one character per answer in list order: a true result adds "1", while a false
        // result adds "0" and appends its content plus "--" to the reason. Answers true, false,
        // true with content "fever" on the second give examine "101" and reason "fever--".
        for (int i = 0; i < flowModulationCreateVo.getFmFmodn().size(); i++) {
            FlowModulationInvestigationDto flow = flowModulationCreateVo.getFmFmodn().get(i);
            if (flow.getResult()) {
                examine = examine.append("1");
            } else {
                examine = examine.append("0");
                reason = reason.append(flow.getContent()).append("--");
            }
        }
        examineVo.setExamine(examine.toString());
        examineVo.setReason(reason.toString());
        Map<String, Object> map = new HashMap<>();

        // Any single "0" fails the whole check. An empty answer list gives an empty string with no
        // "0", so it is stored as type 1 and reported as passing.
        if (examineVo.getExamine().contains("0")) {
            examineVo.setType(0);
            // The record is inserted in both branches; only the type and the returned code and
            // message differ.
            examineMapper.insertEntity(examineVo);
            map.put("code", 0);
            map.put("msg", "抱歉，您不符合线上预约条件。 请咨询医院工作人员");
            return map;
        } else {
            examineVo.setType(1);
            examineMapper.insertEntity(examineVo);
            map.put("code", 1);
            map.put("msg", "提交成功！请完成支付");
            return map;
        }
    }

    /**
     * 概要：短信推送
     */
    @Override
    public void registeredAppointmentMessagePush(ExamineVo examineVo) {
        log.info("===========================registeredAppointmentMessagePush(AppointmentRecordEntity appointmentRecordEntity)参数===================================" + examineVo);
        log.info("===========================进入了推送===================================");

        log.info("===========================开始短信推送===================================");
        //推送短信
        smsPushUtils.pushSmsMessage(buildSmsPush(examineVo));
        log.info("===========================短信推送结束{}===================================", smsPushUtils);
    }

    /**
     * @param examineVo 根据就诊信息构建短信推送注册泪奔对象
     * @return AliSmsSendAuthCodeReqPhoneVO 短信推送信息
     * @description 根据就诊信息构建短信推送注册泪奔对象
     */
    private AliSmsSendAuthCodeReqPhoneVO buildSmsPush(ExamineVo examineVo) {
        log.info("==================================获取短信配置开始==================================");
        // SMS settings are looked up with two fixed arguments; both the client code and the sign
        // code used below come from this result.
        GetSmsClientCodeDTO smsConfig = smsPushUtils.getSmsConfig(new SmsConfigurationParametersDTO("sms", "LYCITYYS"));
        log.info("==================================获取短信配置结束==================================");
        log.info("==================================获取短信配置参数smsConfig{}==================================", smsConfig);
        // hasBlank with one argument is true for null, empty or whitespace-only text, so any of
        // these ends the build early.
        if (StrUtil.hasBlank(smsConfig.getClientCode())) {
            log.info("==================================短信参数为空则返回一个空的构造对象{}==================================", smsConfig);
            return new AliSmsSendAuthCodeReqPhoneVO();
        }
        AliSmsSendAuthCodeReqPhoneVO aliSmsSendAuthCodeReqPhoneVO = new AliSmsSendAuthCodeReqPhoneVO();
        // The SMS template code is fixed; the params map supplies the patient name and phone as
        // template variables under the keys patientname and phone.
        aliSmsSendAuthCodeReqPhoneVO.setTemplateCode("hlwyyjztx");
        aliSmsSendAuthCodeReqPhoneVO.setSmsAppCode(smsConfig.getClientCode());
        Map<String, String> nameMap = new HashMap<>();
        nameMap.put("patientname", examineVo.getName());
        nameMap.put("phone", examineVo.getPhone());
        aliSmsSendAuthCodeReqPhoneVO.setParams(nameMap);
        aliSmsSendAuthCodeReqPhoneVO.setPhone(examineVo.getPhone());
        // The sign code is taken from the patient entry of the configured sign codes.
        aliSmsSendAuthCodeReqPhoneVO.setSignCode(smsConfig.getSignCode().getPatientCode());
        log.info("短信推送构造参数{}", aliSmsSendAuthCodeReqPhoneVO);
        return aliSmsSendAuthCodeReqPhoneVO;
    }

    /**
     * 检验（查）预约信息推送
     *
     * @param appointmentRecordEntity 预约挂号信息
     */
    @Override
    public void inspectionCheckAppointmentPush(AppointmentRecordEntity appointmentRecordEntity) {
        log.info("===========================小程序推送===================================");
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = buildAppointmentPushTemplateMsgVO(appointmentRecordEntity);
        // A null request means the openid or the push client code was missing; the method logs and
        // returns without calling the push service.
        if(null == pushSubscribeMessageReqVO){
            log.info("======构建模板信息为null，推送失败=====");
            return;
        }
        log.info("====调用推送服务，请求参数：{}", JSON.toJSONString(pushSubscribeMessageReqVO));
        BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
        log.info("====调用推送服务，返回参数：{}", response.toString());
    }

    private PushSubscribeMessageReqVO buildAppointmentPushTemplateMsgVO(AppointmentRecordEntity appointmentRecordEntity){
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        // Template data is built before the openid and config checks, so it is computed even when
        // the method later returns null.
        Map<String, Map<String, Object>> data = getAppointmentPushTemplateData(appointmentRecordEntity);
        String wxOpenid = getWxOpenid(appointmentRecordEntity.getUserId());
        log.info("***从用户中心获取的openid {}",wxOpenid);
        if (StringUtils.isEmpty(wxOpenid)){
            return null;
        }
        // Push settings are looked up by the project app code and three fixed strings; a missing
        // config or a blank client code aborts the build.
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets",
                "patient", "weChatApplets");
        if (null==pushConfig || StringUtils.isEmpty(pushConfig.getClientCode())){
            return null;

        }
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        // The page path carries the appointment's sys id as the id query parameter; for example,
        // an id of 42 gives ".../registerDetail/index?id=42".
        pushSubscribeMessageReqVO.setPage("/wisdomTreatment/pages/registerDetail/index" + "?id=" + appointmentRecordEntity.getSysAppointmentId());
        pushSubscribeMessageReqVO.setTemplateCode(INSPECTION_INSPECTION_APPOINTMENT_WX_TEMPLATE_CODE);
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());
        return pushSubscribeMessageReqVO;
    }
    //从用户中心获取open id
    private String getWxOpenid(String userId){
        //通过user ID 查询open id
        UcWxAuthReqVo ucWxAuthReqVo = new UcWxAuthReqVo();
        // Looks up the WeChat auth record for this user, filtered by status 1 and user type 0; a
        // null reply yields a null openid, which stops the push.
        ucWxAuthReqVo.setUserId(userId);
        ucWxAuthReqVo.setStatus((short) 1);
        ucWxAuthReqVo.setUserType((short) 0);
        UcWxAuthRespVo respVo = getUserInfoUtil.getWxAuthByCondition(ucWxAuthReqVo);
        if (null != respVo){
            return respVo.getWxOpenid();
        }
        return null;
    }
    private Map<String, Map<String, Object>> getAppointmentPushTemplateData(AppointmentRecordEntity appointmentRecordEntity) {
        // LinkedHashMap keeps insertion order, so the five fields go out in the order added:
        // patient, department, doctor, time, remark.
        Map<String, Map<String, Object>> pushTemplateDataMap = new LinkedHashMap<>();
        Map<String, Object> patientName = new HashMap<>();
        patientName.put(VALUE, appointmentRecordEntity.getPatientName());
        pushTemplateDataMap.put("就诊人", patientName);
        Map<String, Object> deptName = new HashMap<>();
        deptName.put(VALUE, appointmentRecordEntity.getDeptName());
        pushTemplateDataMap.put("就诊科室", deptName);
        Map<String, Object> doctorName = new HashMap<>();
        // The doctor's name is sent with the 医生 suffix appended.
        doctorName.put(VALUE, appointmentRecordEntity.getDocName() + "医生");
        pushTemplateDataMap.put("预约医生", doctorName);
        Map<String, Object> admTime = new HashMap<>();
        // The admission time is the reformatted admDate plus the first five characters of
        // admTimeRange and ":00". For example, "08:30-09:00" gives "08:30:00". A range shorter
        // than five characters throws when not blank; a blank range yields the date alone.
        admTime.put(VALUE, DateUtils.dateToYMDString(DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate()))
                + (StrUtil.isBlank(appointmentRecordEntity.getAdmTimeRange()) ? "" : " " + appointmentRecordEntity.getAdmTimeRange().substring(0, 5) + ":00"));
        pushTemplateDataMap.put("就诊时间", admTime);
        Map<String, Object> remark = new HashMap<>();
        // The remark text is fixed and does not depend on the appointment.
        remark.put(VALUE, "您已成功挂号,请按时间就诊");
        pushTemplateDataMap.put("提示说明", remark);
        return pushTemplateDataMap;
    }

    public ExamineServiceImpl(final NodeAccountClient nodeAccountClient) {
        this.nodeAccountClient = nodeAccountClient;
    }

}
