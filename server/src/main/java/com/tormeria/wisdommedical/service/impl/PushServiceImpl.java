/*
 * Sends patient notifications about registrations, cancellations, outpatient payments, inpatient
 * bookings, inspections and after-visit follow-ups. Public methods choose a channel from the
 * record's channel code, call a private builder to fill a request object, and pass that object to
 * PushInfoManagerUtils for Android, iOS or mini-program subscribe messages. The Alipay
 * registration push works differently: it reloads the record by id and posts JSON to a configured
 * URL. Each builder first resolves a recipient (a WeChat openid or a last-login device token) and
 * a push configuration keyed by the app code. It returns null when either is missing, and callers
 * log that and send nothing.
 */
package com.tormeria.wisdommedical.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tormeria.common.pojo.login.UcWxAuthReqVo;
import com.tormeria.common.pojo.login.UcWxAuthRespVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceReqVo;
import com.tormeria.common.pojo.vo.UserLastLoginDeviceRespVo;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.push.enums.MedicalPushOrderStatusEnum;
import com.tormeria.push.pojo.miniapp.AlibabaMedicalPushReqVO;
import com.tormeria.push.pojo.miniapp.RegistrationPushReqVo;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.ChannelEnum;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.model.HospitalAppointmentEntity;
import com.tormeria.wisdommedical.model.OpBusinessOrderEntity;
import com.tormeria.wisdommedical.pojo.vo.PushConfigurationDetailVO;
import com.tormeria.wisdommedical.pojo.vo.PushSubscribeMessageReqVO;
import com.tormeria.wisdommedical.pojo.vo.UmPushMsgAndroidReqVO;
import com.tormeria.wisdommedical.pojo.vo.UmPushMsgIOSReqVo;
import com.tormeria.wisdommedical.pojo.vo.reqvo.AfterConsultationVo;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.DateUtils;
import com.tormeria.wisdommedical.util.GetUserInfoUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.PushInfoManagerUtils;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import redis.clients.jedis.JedisCluster;

@Service
public class PushServiceImpl implements PushService {

    private final static Logger log = LoggerFactory.getLogger(PushServiceImpl.class);


    /**
     * Looks up push configuration by app code and channel strings, and performs the actual
     * Android, iOS and subscribe-message sends.
     */
    @Autowired
    private PushInfoManagerUtils pushInfoManagerUtils;

    /**
     * Supplies the app code used in every configuration lookup and the URL that the Alipay
     * registration push posts to.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * User-center client that resolves a user id to a WeChat openid, or to the device number of
     * the user's last login.
     */
    @Autowired
    private GetUserInfoUtil getUserInfoUtil;

    /**
     * Read only by the Alipay builder, which takes the visit time from the key
     * "<sysAppointmentId>_time" when the appointment type is 2.
     */
    @Autowired
    JedisCluster jedisCluster;

    /**
     * Log text used when a builder returns null, meaning no recipient or no usable push
     * configuration was found.
     */
    private final static String PUSH_FAIL = "======构建模板信息为null，推送失败=====";
    /**
     * SLF4J templates; the {} receives the JSON request or the response.
     */
    private final static String REQ_PARAMS = "====调用推送服务，请求参数：{}";
    private final static String RES_PARAMS = "====调用推送服务，返回参数：{}";

    /**
     * Key of the single entry inside each subscribe-message field; every field is a map of the
     * form {"value": text}.
     */
    private final static String VALUE = "value";
    /**
     * Keys of the extra map in app pushes: the system appointment id and a copy of the message
     * text.
     */
    private final static String BUSINESS_ID = "businessId";
    private final static String CONTENT = "content";

    /**
     * Used only by the Alipay push, to reload the registration by its system appointment id.
     */
    @Autowired
    AppointmentRecordMapper appointmentRecordMapper;



    @Override
    public void appointmentSuccessMsgPush(AppointmentRecordEntity appointmentRecordEntity) {
    }

    /**
     * Builds the Alipay medical order push for one registration. The record's system appointment
     * id serves as both the outside business number and the medical order id, and its pay amount
     * sets the price fields. The visit time comes from the date and time range, or from Redis for
     * appointment type 2. The order status is MedicalPushOrderStatusEnum's display value for the
     * numeric type. When a time range is present, the entity's admDate is rewritten as a side
     * effect.
     */
    private  AlibabaMedicalPushReqVO  buildAlibabaMedicalPushReqVO(AppointmentRecordEntity appointmentRecordEntity, String  type){
        log.info("appointmentRecordEntity->{}", JSON.toJSONString(appointmentRecordEntity));
        RegistrationPushReqVo registrationPushReqVo = new RegistrationPushReqVo();
        AlibabaMedicalPushReqVO<RegistrationPushReqVo> alibabaMedicalPushReqVO = new AlibabaMedicalPushReqVO<>();
        alibabaMedicalPushReqVO.setData(registrationPushReqVo);
        // The order type is always "1"; the type argument affects only the merchant order status
        // further down.
        alibabaMedicalPushReqVO.setType("1");

        alibabaMedicalPushReqVO.setClientCode("ALI_YMSDYRMYY");
        //订单信息
        alibabaMedicalPushReqVO.setOutBizNo(appointmentRecordEntity.getSysAppointmentId());
        //更改时间格式
        String orderCreateTime = DateUtil.format(appointmentRecordEntity.getCreatetime(), "yyyy-MM-dd HH:mm:ss");

        log.info("订单创建时间格式化之后->{}", orderCreateTime);
        alibabaMedicalPushReqVO.setOrderCreateTime(orderCreateTime);
        log.info("推送对象set创建时间之后内容->{}", alibabaMedicalPushReqVO.getOrderCreateTime());
        alibabaMedicalPushReqVO.setOrderModifiedTime(DateUtil.now());
        // Amount, pay amount and unit price all come from payAmount truncated to two decimals with
        // ROUND_DOWN: 12.349 becomes "12.34" and 5 becomes "5.00". Because the quantity is fixed
        // at 1, the unit price equals the amount.
        alibabaMedicalPushReqVO.setAmount(
            new BigDecimal(appointmentRecordEntity.getPayAmount()).setScale(2,
            BigDecimal.ROUND_DOWN).toString());
        alibabaMedicalPushReqVO.setPayAmount(
            new BigDecimal(appointmentRecordEntity.getPayAmount()).setScale(2,
            BigDecimal.ROUND_DOWN).toString());
        // Fields set to null here are left out of the posted JSON, because the post serializes
        // without WriteMapNullValue.
        alibabaMedicalPushReqVO.setTradeNno(null);
        //商品
        alibabaMedicalPushReqVO.setItemName(appointmentRecordEntity.getDocName());
        alibabaMedicalPushReqVO.setQuantity(1); //数量固定为1
        alibabaMedicalPushReqVO.setSkuId(appointmentRecordEntity.getAppointmentId());
        alibabaMedicalPushReqVO.setUnitPrice(new BigDecimal(appointmentRecordEntity.getPayAmount()).setScale(2,
                BigDecimal.ROUND_DOWN).toString());
        //预约详情
        //科室
        alibabaMedicalPushReqVO.setDepartment(appointmentRecordEntity.getDeptName());
        alibabaMedicalPushReqVO.setDeptNum(appointmentRecordEntity.getDeptCode());
        // The location reuses the department name, since no separate location field is read from
        // the record.
        alibabaMedicalPushReqVO.setDeptLoc(appointmentRecordEntity.getDeptName());
        //固定的跳转地址
        alibabaMedicalPushReqVO.setNavigation("alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID");
        // 医生
        alibabaMedicalPushReqVO.setDoctor(appointmentRecordEntity.getDocName());
        alibabaMedicalPushReqVO.setDoctorRank(null);
        alibabaMedicalPushReqVO.setDoctorId(appointmentRecordEntity.getDocCode());
        alibabaMedicalPushReqVO.setDoctorAvatar(null);
        //患者
        alibabaMedicalPushReqVO.setPatient(appointmentRecordEntity.getPatientName());
        //就诊时间

        if(StrUtil.isBlank(appointmentRecordEntity.getAdmTimeRange())){
            // With no time range, the visit is scheduled at 23:00 of the admission date, e.g.
            // "yyyy-MM-dd 23:00:00", and admDate is used exactly as stored.
            alibabaMedicalPushReqVO.setScheduledTime(appointmentRecordEntity.getAdmDate() +" 23:00:00");
        }else {
            //取时间段的结束时间，23:59 按 23:00 处理
            String format = DateUtil.format(DateUtil.parse(appointmentRecordEntity.getAdmDate(),
                    "yyyy-MM-dd"), "yyyy-MM-dd");
            // Takes the end of the range after splitting on "-": "08:00-11:30" gives "yyyy-MM-dd
            // 11:30", and "18:00-23:59" gives "yyyy-MM-dd 23:00". admDate is parsed first, so it
            // must start in yyyy-MM-dd form, and a range without "-" throws
            // ArrayIndexOutOfBoundsException. The result is written back into the entity.
            appointmentRecordEntity.setAdmDate(format+" "+(appointmentRecordEntity.getAdmTimeRange().split("-")[1].equals("23:59")?"23:00":appointmentRecordEntity.getAdmTimeRange().split("-")[1]));
            // Appends seconds, so the first example becomes "yyyy-MM-dd 11:30:00".
            alibabaMedicalPushReqVO.setScheduledTime(appointmentRecordEntity.getAdmDate() +":00");
        }

        //预约类型为2时使用缓存中的就诊时间
        if(appointmentRecordEntity.getAppointmentType() == 2){
            // Replaces whatever was computed above with the cached value; if the Redis key is
            // absent, Jedis returns null and the scheduled time becomes null.
            alibabaMedicalPushReqVO.setScheduledTime(  jedisCluster.get(appointmentRecordEntity.getSysAppointmentId()+"_time"));
        }

        //取号界面
        alibabaMedicalPushReqVO.setTakeNumUrl(null);
        alibabaMedicalPushReqVO.setTakeNumPassword(null);
        alibabaMedicalPushReqVO.setCallNumUrl(null);
        // 信息
        alibabaMedicalPushReqVO.setMedicalOrderId(appointmentRecordEntity.getSysAppointmentId());
        alibabaMedicalPushReqVO.setMedicalNum(appointmentRecordEntity.getAppointmentNo());
        alibabaMedicalPushReqVO.setMerchantOrderLinkPage("alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID&page=wisdomTreatment%2Fpages%2Fregister%2FmyRegister%2Findex");
        //订单状态
        alibabaMedicalPushReqVO.setMerchantOrderStatus(MedicalPushOrderStatusEnum.getDisplay(Convert.toInt(type)));
        log.info("alibabaMedicalPushReqVO->{}", JSON.toJSONString(alibabaMedicalPushReqVO));
        return alibabaMedicalPushReqVO;
    }

    /**
     * Prints the current time plus thirty minutes in yyyy-MM-dd HH:mm:ss form.
     */
    public static void main(String[] args) {


        System.out.println(DateUtil.format(DateUtil.offsetMinute(DateUtil.date(), 30), "yyyy-MM-dd HH:mm:ss"));
    }



    /**
     * Sends a cancellation notice on the channel named by the record's channel code. Each of the
     * three checks compares the code with one ChannelEnum value, so a code that matches none of
     * them sends nothing. When a builder returns null, the method logs and returns at once; a
     * response is only logged, never checked.
     */
    @Override
    public void appointmentCancelMsgPush(AppointmentRecordEntity appointmentRecordEntity) {
        log.info("===========================进入了推送===================================");
        // Android route: the device token from the user's last login receives the text built by
        // the cancel template.
        if (ChannelEnum.USER_ANDROID.getValue().equals(appointmentRecordEntity.getChannelCode())){
            log.info("===========================app推送  android===================================");
            // 调用通知
            UmPushMsgAndroidReqVO umPushMsgAndroidReqVO = buildAndroidCancleAppointPushMsgTemplate(appointmentRecordEntity);
            if (null == umPushMsgAndroidReqVO) {
                log.info(PUSH_FAIL);
                return;
            }
            log.info(REQ_PARAMS, JSON.toJSONString(umPushMsgAndroidReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushAndroidMessage(umPushMsgAndroidReqVO);
            log.info(RES_PARAMS, response.toString());
        }
        // iOS route, following the same flow but with a title, subtitle, description and body.
        if (ChannelEnum.USER_IOS.getValue().equals(appointmentRecordEntity.getChannelCode())){
            log.info("===========================app推送  IOS===================================");
            UmPushMsgIOSReqVo umPushMsgIOSReqVo = buildIOSAppointCanclePushMsgTemplate(appointmentRecordEntity);
            if (null == umPushMsgIOSReqVo) {
                log.info(PUSH_FAIL);
                return;
            }
            log.info(REQ_PARAMS, JSON.toJSONString(umPushMsgIOSReqVo));
            BaseResponse<String> response = pushInfoManagerUtils.pushIOSMessage(umPushMsgIOSReqVo);
            log.info(RES_PARAMS, response.toString());

        }
        // Mini-program route: a subscribe message with template code "treatment_warn" and a link
        // to the registration detail page.
        if (ChannelEnum.USER_APPLETS.getValue().equals(appointmentRecordEntity.getChannelCode())){
            log.info("===========================推送  小程序===================================");
            PushSubscribeMessageReqVO pushSubscribeMessageReqVO = buildCancelPushTemplateMsgVO(appointmentRecordEntity);
            if (null == pushSubscribeMessageReqVO) {
                log.info(PUSH_FAIL);
                return;
            }
            log.info(REQ_PARAMS, JSON.toJSONString(pushSubscribeMessageReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
            log.info(RES_PARAMS, response.toString());
        }
    }

    /**
     * Outpatient payment notice, served only on the mini-program channel, so Android and iOS codes
     * send nothing. payTime goes into the template unchanged.
     */
    @Override
    public void outPatientSuccessMsgPush(OpBusinessOrderEntity opBusinessOrderEntity,String payTime) {
        log.info("===========================进入了门诊缴费推送===================================");
        if (ChannelEnum.USER_APPLETS.getValue().equals(opBusinessOrderEntity.getChannelCode())){
            log.info("===========================推送  小程序===================================");
            PushSubscribeMessageReqVO pushSubscribeMessageReqVO = buildOutPatientPushTemplateMsgVO(opBusinessOrderEntity,payTime);
            if (null == pushSubscribeMessageReqVO) {
                log.info(PUSH_FAIL);
                return;
            }
            log.info(REQ_PARAMS, JSON.toJSONString(pushSubscribeMessageReqVO));
            BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
            log.info(RES_PARAMS, response.toString());
        }
    }

    /**
     * 支付宝挂号消息推送
     * @param sysAppointmentId
     * @param type
     * @param authCode
     * @throws Exception
     */
    @Override
    public void alipayAppointmentSuccessMsgPush(String sysAppointmentId,String type ,String authCode) throws Exception {
        log.info("===========================进入了推送===================================");
        try {
            // Waits one second before reading the record; if the sleep is interrupted, the
            // exception is logged and the method carries on.
            Thread.sleep(1000);
        }catch(Exception e){
            log.error("Thread.sleep(1000) 出错{}",e);
        }
        // The caller passes only ids, so the record is read here; if no record is found, the
        // builder throws when it reads the first field.
        AppointmentRecordEntity appointmentRecordEntity =  appointmentRecordMapper.selectBySysAppointId(sysAppointmentId);

        AlibabaMedicalPushReqVO alibabaMedicalPushReqVO = buildAlibabaMedicalPushReqVO(appointmentRecordEntity,type);
        // The auth code is set after the request is built, so the builder never needs it.
        alibabaMedicalPushReqVO.setAuthCode(authCode);

        // WriteMapNullValue makes this log include null fields, while the body posted next leaves
        // them out because it uses default serialization.
        log.info("挂号推送入参->{}",JSON.toJSONString(alibabaMedicalPushReqVO, SerializerFeature.WriteMapNullValue));

        // The response text is only logged; nothing here checks it or retries.
        String post = HttpKit.jsonPost(propertiesConstant.getSmartMdicalNewsPushUrl(),
                                        JSON.toJSONString(alibabaMedicalPushReqVO));

       log.info("挂号推送返回值->{}",post);
    }




    /**
     * Builds a registration-success subscribe message. The template data is built before the
     * openid and configuration checks, so it is thrown away when either is missing. Both lookups
     * use fixed channel strings for the patient mini-program.
     */
    private PushSubscribeMessageReqVO buildAppointmentPushTemplateMsgVO(AppointmentRecordEntity appointmentRecordEntity){
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        Map<String, Map<String, Object>> data = getAppointmentPushTemplateData(appointmentRecordEntity);
        String wxOpenid = getWxOpenid(appointmentRecordEntity.getUserId());
        log.info("***从用户中心获取的openid {}",wxOpenid);
        if (StringUtils.isEmpty(wxOpenid)) {
            return null;
        }
        // A configuration with no client code is treated as missing; the client code is copied
        // into the request below.
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (Objects.isNull(pushConfig)|| StringUtils.isEmpty(pushConfig.getClientCode())){
            return null;
        }
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        // The tap target is the registration detail page, with the system appointment id as its
        // query parameter.
        pushSubscribeMessageReqVO.setPage("/wisdomTreatment/pages/registerDetail/index?id="+appointmentRecordEntity.getSysAppointmentId());
        pushSubscribeMessageReqVO.setTemplateCode("treatment_warn");
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());
        return pushSubscribeMessageReqVO;
    }

    /**
     * Identical to the success builder except for the data, which describes the cancellation and
     * refund; it uses the same "treatment_warn" template code and detail page.
     */
    private PushSubscribeMessageReqVO buildCancelPushTemplateMsgVO(AppointmentRecordEntity appointmentRecordEntity) {
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        Map<String, Map<String, Object>> data = getCancelAppointmentPushTemplateData(appointmentRecordEntity);
        String wxOpenid = getWxOpenid(appointmentRecordEntity.getUserId());
        log.info("***从用户中心获取的openid {}",wxOpenid);
        if (StringUtils.isEmpty(wxOpenid)) {
            return null;
        }
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (Objects.isNull(pushConfig)|| StringUtils.isEmpty(pushConfig.getClientCode())){
            return null;
        }
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        pushSubscribeMessageReqVO.setPage("/wisdomTreatment/pages/registerDetail/index?id="+appointmentRecordEntity.getSysAppointmentId());
        pushSubscribeMessageReqVO.setTemplateCode("treatment_warn");
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());
        return pushSubscribeMessageReqVO;
    }

    /**
     * LinkedHashMap keeps the five fields in insertion order when serialized. Each field is
     * {"value": text}; the doctor's name gets the suffix 医生, and the time is admDate as stored,
     * without the range.
     */
    private Map<String, Map<String, Object>> getAppointmentPushTemplateData(AppointmentRecordEntity appointmentRecordEntity){
        Map<String, Map<String,Object>> pushTemplateDataMap= new LinkedHashMap<>();
        Map<String,Object> admPatient = new HashMap<>();
        admPatient.put(VALUE, appointmentRecordEntity.getPatientName());
        pushTemplateDataMap.put("就诊人",admPatient);

        Map<String, Object> admDept = new HashMap<>();
        admDept.put("value", appointmentRecordEntity.getDeptName());
        pushTemplateDataMap.put("就诊科室",admDept);

        Map<String, Object> doctor = new HashMap<>();
        doctor.put("value", appointmentRecordEntity.getDocName() + "医生");
        pushTemplateDataMap.put("预约医生",doctor);

        Map<String, Object> admTime = new HashMap<>();
        admTime.put("value", appointmentRecordEntity.getAdmDate() );
        pushTemplateDataMap.put("就诊时间",admTime);

        Map<String, Object> remark = new HashMap<>();
        remark.put("value", "您已成功挂号,请按时间就诊");
        pushTemplateDataMap.put("提示说明",remark);

        return pushTemplateDataMap;
    }

    /**
     * Cancellation data with the same labels as the success message; only the visit time format
     * and the closing remark about refunding to the original account differ.
     */
    private Map<String, Map<String, Object>> getCancelAppointmentPushTemplateData(AppointmentRecordEntity appointmentRecordEntity) {
        Map<String, Map<String,Object>> pushTemplateDataMap= new LinkedHashMap<>();
        Map<String,Object> admPatient = new HashMap<>();
        admPatient.put(VALUE, appointmentRecordEntity.getPatientName());
        pushTemplateDataMap.put("就诊人",admPatient);

        Map<String, Object> admDept = new HashMap<>();
        admDept.put("value", appointmentRecordEntity.getDeptName());
        pushTemplateDataMap.put("就诊科室",admDept);

        Map<String, Object> doctor = new HashMap<>();
        doctor.put("value",  appointmentRecordEntity.getDocName() + "医生");
        pushTemplateDataMap.put("预约医生",doctor);

        Map<String, Object> admTime = new HashMap<>();
        // Uses the start of the range here, whereas the Alipay push uses the end. For example,
        // 08:00-11:30 yields "08:00:00" after the date. A range shorter than five
        // characters throws when not blank; a blank range yields the date alone.
        admTime.put("value", DateUtils.dateToYMDString(DateUtils.stringToSimpleDate(appointmentRecordEntity.getAdmDate())) + (StrUtil.isBlank(appointmentRecordEntity.getAdmTimeRange()) ? "" : " " + appointmentRecordEntity.getAdmTimeRange().substring(0,5)+":00"));
        pushTemplateDataMap.put("就诊时间",admTime);

        Map<String, Object> remark = new HashMap<>();
        remark.put("value", "您已成功退号，费用将退回原支付账户");
        pushTemplateDataMap.put("提示说明",remark);

        return pushTemplateDataMap;
    }

    /**
     * Queries the user center for this user's WeChat authorization with status 1 and user type 0.
     * It returns the openid, or null when no authorization record comes back.
     */
    private String getWxOpenid(String userId){
        UcWxAuthReqVo ucWxAuthReqVo = new UcWxAuthReqVo();
        //用户ID
        ucWxAuthReqVo.setUserId(userId);
        //状态
        ucWxAuthReqVo.setStatus((short)1);
        //患者
        ucWxAuthReqVo.setUserType((short)0);
        UcWxAuthRespVo ucWxAuthRespVo =  getUserInfoUtil.getWxAuthByCondition(ucWxAuthReqVo);
        if (null != ucWxAuthRespVo){
            return  ucWxAuthRespVo.getWxOpenid();
        }
        return null;
    }

    //安卓/ios推送使用
    private String getDeviceToken(String userId) {
        // 就诊人
        short userType=0;
        UserLastLoginDeviceReqVo userLastLoginDeviceReqVo = new UserLastLoginDeviceReqVo();

        userLastLoginDeviceReqVo.setUserId(userId);
        userLastLoginDeviceReqVo.setUserType(userType);
        log.info("获取移动设备号入参userLastLoginDeviceReqVo:"+userLastLoginDeviceReqVo.toString());
        UserLastLoginDeviceRespVo userLastLoginDevice = getUserInfoUtil.getUserLastLoginDevice(userLastLoginDeviceReqVo);
        if (null == userLastLoginDevice){
            return null;
        }
        String deviceToken = userLastLoginDevice.getDeviceNumber();
        return deviceToken;
    }

    //IOS使用

    /**
     * IOS 预约支付成功
     * @param appointmentRecordEntity
     * @return
     */
    private UmPushMsgIOSReqVo buildIOSAppointPushMsgTemplate(AppointmentRecordEntity appointmentRecordEntity) {
         //就诊人 名字 时间 医院 科室 医生
        String deviceToken = getDeviceToken(appointmentRecordEntity.getUserId());
        // A missing token returns before the configuration lookup, so no configuration is fetched
        // for users without a device.
        if (StringUtils.isEmpty(deviceToken)) {
            return null;
        }
        // The iOS configuration is selected by the "IOS" platform string; the Android builders
        // pass "Android".
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "youmengPush", "patient", "IOS");
        if (Objects.isNull(pushConfig)|| StringUtils.isEmpty(pushConfig.getClientCode())){
            return null;
        }
        UmPushMsgIOSReqVo umPushMsgIOSReqVo = new UmPushMsgIOSReqVo();
        umPushMsgIOSReqVo.setBusiCode("hlwyygh");
        umPushMsgIOSReqVo.setClientCode(pushConfig.getClientCode());
        // 基础信息
        String patientName = appointmentRecordEntity.getPatientName();
        // Joins the date and the raw time range with a space, e.g. "yyyy-MM-dd 08:00-11:30"; the
        // range is not parsed here.
        String admDate = appointmentRecordEntity.getAdmDate() + " " + appointmentRecordEntity.getAdmTimeRange();
        String hospitalName = appointmentRecordEntity.getHospitalName();
        String deptName = appointmentRecordEntity.getDeptName();
        String docName = appointmentRecordEntity.getDocName();
        //模板信息
        umPushMsgIOSReqVo.setDeviceTokens(deviceToken);
        // MessageFormat fills {0} to {4} in order: patient, date with range, hospital, department,
        // doctor.
        String body =MessageFormat
                .format("{0}您好，您已成功支付{1} {2} {3} {4}医生看诊的挂号费用，点击详情可进入详情查看", patientName,admDate,hospitalName,deptName,docName);
        umPushMsgIOSReqVo.setBody(body);
        umPushMsgIOSReqVo.setTitle("预约挂号");
        umPushMsgIOSReqVo.setSubTitle("预约挂号");
        umPushMsgIOSReqVo.setDescription("预约挂号");
        //设置 参数
        umPushMsgIOSReqVo.setUserId(appointmentRecordEntity.getUserId());
        // The extra map carries the system appointment id and a copy of the body, and is sized for
        // exactly these two entries.
        Map<String, String> map = new HashMap<>(2);
        map.put(BUSINESS_ID,appointmentRecordEntity.getSysAppointmentId());
        map.put(CONTENT,umPushMsgIOSReqVo.getBody());
        umPushMsgIOSReqVo.setExtra(map);
        return umPushMsgIOSReqVo;
    }

    /**
     * IOS 取消挂号
     * @param appointmentRecordEntity
     * @return
     */
    private UmPushMsgIOSReqVo buildIOSAppointCanclePushMsgTemplate(AppointmentRecordEntity appointmentRecordEntity) {


        // Runs the same recipient and configuration checks as the success builder, but the body
        // names only the hospital, date, department and doctor.
        String deviceToken = getDeviceToken(appointmentRecordEntity.getUserId());
        if (StringUtils.isEmpty(deviceToken)) {
            return null;
        }
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "youmengPush", "patient", "IOS");
        if (Objects.isNull(pushConfig)|| StringUtils.isEmpty(pushConfig.getClientCode())){
            return null;
        }
        UmPushMsgIOSReqVo umPushMsgIOSReqVo = new UmPushMsgIOSReqVo();
        umPushMsgIOSReqVo.setBusiCode("hlwyygh");
        umPushMsgIOSReqVo.setClientCode(pushConfig.getClientCode());
        // 基础信息  时间  医院  科室  医生
        String admDate = appointmentRecordEntity.getAdmDate();
        String hospitalName = appointmentRecordEntity.getHospitalName();
        String deptName = appointmentRecordEntity.getDeptName();
        String docName = appointmentRecordEntity.getDocName();
        //模板信息
        umPushMsgIOSReqVo.setDeviceTokens(deviceToken);
        // Placeholders in order: hospital, date, department, doctor.
        String body = MessageFormat
                .format("您预约的{0} ,时间{1},{2}科室{3}医生的号，已经成功取消，谢谢您的支持。", hospitalName,admDate,deptName,docName);
        umPushMsgIOSReqVo.setBody(body);
        umPushMsgIOSReqVo.setTitle("预约挂号");
        umPushMsgIOSReqVo.setSubTitle("预约挂号");
        umPushMsgIOSReqVo.setDescription("预约挂号");
        //设置 参数
        umPushMsgIOSReqVo.setUserId(appointmentRecordEntity.getUserId());
        Map<String, String> map = new HashMap<>(2);
        map.put(BUSINESS_ID,appointmentRecordEntity.getSysAppointmentId());
        map.put(CONTENT,umPushMsgIOSReqVo.getBody());
        umPushMsgIOSReqVo.setExtra(map);
        return umPushMsgIOSReqVo;
    }

    //安卓使用

    /**
     * 安卓 预约支付成功
     * @param appointmentRecordEntity
     * @return
     */
    private UmPushMsgAndroidReqVO buildAndroidAppointPushMsgTemplate(AppointmentRecordEntity appointmentRecordEntity) {
        //就诊人 名字 时间 医院 科室 医生
        String deviceToken = getDeviceToken(appointmentRecordEntity.getUserId());
        if (StringUtils.isEmpty(deviceToken)) {
            return null;
        }
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "youmengPush", "patient", "Android");
        if (Objects.isNull(pushConfig)|| StringUtils.isEmpty(pushConfig.getClientCode())){
            return null;
        }
        UmPushMsgAndroidReqVO umPushMsgAndroidReqVO = new UmPushMsgAndroidReqVO();
        umPushMsgAndroidReqVO.setBusiCode("hlwyygh");
        umPushMsgAndroidReqVO.setClientCode(pushConfig.getClientCode());
        // 基础信息
        String patientName = appointmentRecordEntity.getPatientName();
        String admDate = appointmentRecordEntity.getAdmDate() + " " + appointmentRecordEntity.getAdmTimeRange();
        String hospitalName = appointmentRecordEntity.getHospitalName();
        String deptName = appointmentRecordEntity.getDeptName();
        String docName = appointmentRecordEntity.getDocName();
        //模板信息
        umPushMsgAndroidReqVO.setDeviceTokens(deviceToken);
        // Uses the same wording and argument order as the iOS success body.
        String text =MessageFormat
                .format("{0}您好，您已成功支付{1} {2} {3} {4}医生看诊的挂号费用，点击详情可进入详情查看", patientName,admDate,hospitalName,deptName,docName);
        umPushMsgAndroidReqVO.setText(text);
        umPushMsgAndroidReqVO.setTitle("预约挂号");

        //设置 参数
        umPushMsgAndroidReqVO.setUserId(appointmentRecordEntity.getUserId());
        // The extra content copies the text set just above, so it always matches the visible
        // message.
        Map<String, String> map = new HashMap<>(2);
        map.put(BUSINESS_ID,appointmentRecordEntity.getSysAppointmentId());
        map.put(CONTENT,umPushMsgAndroidReqVO.getText());
        umPushMsgAndroidReqVO.setExtra(map);

        return umPushMsgAndroidReqVO;
    }

    /**
     * 安卓 取消预约
     * @param appointmentRecordEntity
     * @return
     */
    private UmPushMsgAndroidReqVO buildAndroidCancleAppointPushMsgTemplate(AppointmentRecordEntity appointmentRecordEntity) {
        // Android cancel variant, with the same recipient and configuration checks as the other
        // builders.
        String deviceToken = getDeviceToken(appointmentRecordEntity.getUserId());
        if (StringUtils.isEmpty(deviceToken)) {
            return null;
        }
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "youmengPush", "patient", "Android");
        if (Objects.isNull(pushConfig)|| StringUtils.isEmpty(pushConfig.getClientCode())){
            return null;
        }
        UmPushMsgAndroidReqVO umPushMsgAndroidReqVO = new UmPushMsgAndroidReqVO();
        umPushMsgAndroidReqVO.setBusiCode("hlwyygh");
        umPushMsgAndroidReqVO.setClientCode(pushConfig.getClientCode());
        // 基础信息  时间  医院  科室  医生
        String admDate = appointmentRecordEntity.getAdmDate();
        String hospitalName = appointmentRecordEntity.getHospitalName();
        String deptName = appointmentRecordEntity.getDeptName();
        String docName = appointmentRecordEntity.getDocName();
        //模板信息
        umPushMsgAndroidReqVO.setDeviceTokens(deviceToken);
        // Uses the same wording and argument order as the iOS cancel body.
        String text = MessageFormat
                .format("您预约的{0} ,时间{1},{2}科室{3}医生的号，已经成功取消，谢谢您的支持。", hospitalName,admDate,deptName,docName);
        umPushMsgAndroidReqVO.setText(text);
        umPushMsgAndroidReqVO.setTitle("预约挂号");
        //设置 参数
        umPushMsgAndroidReqVO.setUserId(appointmentRecordEntity.getUserId());
        Map<String, String> map = new HashMap<>(2);
        map.put(BUSINESS_ID,appointmentRecordEntity.getSysAppointmentId());
        map.put(CONTENT,umPushMsgAndroidReqVO.getText());
        umPushMsgAndroidReqVO.setExtra(map);

        return umPushMsgAndroidReqVO;
    }


    /**
     * Builds the outpatient payment subscribe message with template code "pay_success_notify".
     * Unlike the registration messages, it sets no page, and it logs at error level when the
     * openid or configuration is missing.
     */
    private PushSubscribeMessageReqVO buildOutPatientPushTemplateMsgVO(OpBusinessOrderEntity opBusinessOrderEntity,String payTime){
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        Map<String, Map<String, Object>> data = getOutPatientPushTemplateData(opBusinessOrderEntity,payTime);

        String wxOpenid = getWxOpenid(opBusinessOrderEntity.getUserId());
        if(StringUtils.isEmpty(wxOpenid)){
            log.error("======从用户中心获取openid失败======");
            return null;
        }
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (Objects.isNull(pushConfig)|| StringUtils.isEmpty(pushConfig.getClientCode())){
            log.error("======获取推送配置失败======");
            return null;
        }

        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        pushSubscribeMessageReqVO.setTemplateCode("pay_success_notify");
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());
        return pushSubscribeMessageReqVO;
    }

    /**
     * Five fields in insertion order. The money value wraps the amount's toString, so 12.50 gives
     * "￥12.50元", and a null amount throws. Keys are used exactly as written, including the leading
     * asterisk and trailing space.
     */
    private Map<String, Map<String, Object>> getOutPatientPushTemplateData(OpBusinessOrderEntity opBusinessOrderEntity,String payTime) {
        Map<String, Map<String,Object>> pushTemplateDataMap= new LinkedHashMap<>();
        Map<String, Object> admPatient = new HashMap<>();
        admPatient.put(VALUE, opBusinessOrderEntity.getPatientName());
        pushTemplateDataMap.put("*就诊人 ", admPatient);
        Map<String, Object> serviceTime = new HashMap<>();
        serviceTime.put(VALUE, payTime);
        pushTemplateDataMap.put("*缴费日期 ", serviceTime);
        Map<String, Object> money = new HashMap<>();
        money.put(VALUE, "￥"+opBusinessOrderEntity.getMoney().toString()+"元");
        pushTemplateDataMap.put("*缴费金额 ", money);
        Map<String, Object> receiptId = new HashMap<>();
        receiptId.put(VALUE, opBusinessOrderEntity.getReceiptId());
        pushTemplateDataMap.put("*订单号 ", receiptId);
        Map<String, Object> remark = new HashMap<>();
        remark.put(VALUE, "缴费成功");
        pushTemplateDataMap.put("*备注 ", remark);
        return pushTemplateDataMap;
    }

    /**
     * 住院预约审核通过推送
     */
    @Override
    public void hospitalAppointmentSuccess(HospitalAppointmentEntity hospitalAppointmentEntity) {
        // For approval, the remark is the admission time plus the optional remark, with null
        // replaced by an empty string; time T with no remark gives "入院时间：T " with a trailing
        // space.
        pushHospitalAppointment(hospitalAppointmentEntity, "入院时间：" + hospitalAppointmentEntity.getInHospitalTime() + " " + StringUtils.defaultString(hospitalAppointmentEntity.getInHospitalRemark()));
    }

    /**
     * 住院预约审核未通过推送
     */
    @Override
    public void hospitalAppointmentFailure(HospitalAppointmentEntity hospitalAppointmentEntity) {
        // The failure and cancel pushes pass the entity's own remark through unchanged, so a null
        // remark becomes a null value in the template.
        pushHospitalAppointment(hospitalAppointmentEntity, hospitalAppointmentEntity.getFailureRemark());
    }

    /**
     * 住院预约取消推送
     */
    @Override
    public void hospitalAppointmentCancel(HospitalAppointmentEntity hospitalAppointmentEntity) {
        pushHospitalAppointment(hospitalAppointmentEntity, hospitalAppointmentEntity.getCancelRemark());
    }

    /**
     * 检查通知推送（小程序订阅消息）
     */
    @Override
    public void inspectionNoticeMsgPush(AppointmentRecordEntity appointmentRecordEntity) {
        // Sent with no channel check, unlike the outpatient and inpatient pushes; delivery depends
        // only on the openid and configuration lookups.
        log.info("===========================进入了检查通知推送===================================");
        Map<String, Map<String, Object>> data = new LinkedHashMap<>();
        data.put("就诊人", templateValue(appointmentRecordEntity.getPatientName()));
        data.put("就诊科室", templateValue(appointmentRecordEntity.getDeptName()));
        // defaultString stops a missing range from appearing as "null", though a trailing space
        // still follows the date.
        data.put("就诊时间", templateValue(appointmentRecordEntity.getAdmDate() + " " + StringUtils.defaultString(appointmentRecordEntity.getAdmTimeRange())));
        data.put("提示说明", templateValue("您有检查项目待完成，请按时前往检查"));
        pushAppletMessage(appointmentRecordEntity.getUserId(), "inspection_notice", data);
    }

    /**
     * 诊后消息推送（小程序订阅消息）
     */
    @Override
    public void pushAfterConsultation(AfterConsultationVo afterConsultationVo) {
        // Also sent with no channel check; the content field of the request becomes the closing
        // remark.
        log.info("===========================进入了诊后消息推送：{}", JSON.toJSONString(afterConsultationVo));
        Map<String, Map<String, Object>> data = new LinkedHashMap<>();
        data.put("就诊人", templateValue(afterConsultationVo.getPatientName()));
        data.put("就诊科室", templateValue(afterConsultationVo.getDeptName()));
        data.put("医生", templateValue(afterConsultationVo.getDocName() + "医生"));
        data.put("提示说明", templateValue(afterConsultationVo.getContent()));
        pushAppletMessage(afterConsultationVo.getUserId(), "after_consultation", data);
    }

    /**
     * 住院预约状态变更推送：仅小程序渠道
     */
    private void pushHospitalAppointment(HospitalAppointmentEntity hospitalAppointmentEntity, String remark) {
        // The entry is logged before the channel filter, so records from other channels are logged
        // but not pushed.
        log.info("===========================进入了住院预约推送：{}", hospitalAppointmentEntity.getAppointmentId());
        if (!ChannelEnum.USER_APPLETS.getValue().equals(hospitalAppointmentEntity.getChannelCode())) {
            return;
        }
        // Four fields in insertion order: patient, department, the entity's status text, and the
        // remark chosen by the caller.
        Map<String, Map<String, Object>> data = new LinkedHashMap<>();
        data.put("就诊人", templateValue(hospitalAppointmentEntity.getPatientName()));
        data.put("入院科室", templateValue(hospitalAppointmentEntity.getDeptName()));
        data.put("预约状态", templateValue(hospitalAppointmentEntity.getStatusRemark()));
        data.put("提示说明", templateValue(remark));
        pushAppletMessage(hospitalAppointmentEntity.getUserId(), "hospital_appointment_notify", data);
    }

    /**
     * 按用户ID取小程序openid和推送配置，发送订阅消息；缺任一项则不推送
     */
    private void pushAppletMessage(String userId, String templateCode, Map<String, Map<String, Object>> data) {
        // Both lookups run before any check, so the configuration is fetched even when the user
        // has no openid. A missing openid, configuration or client code logs PUSH_FAIL and sends
        // nothing.
        String wxOpenid = getWxOpenid(userId);
        PushConfigurationDetailVO pushConfig = pushInfoManagerUtils.getPushConfig(propertiesConstant.getAppCode(), "weChatApplets", "patient", "weChatApplets");
        if (StringUtils.isEmpty(wxOpenid) || Objects.isNull(pushConfig) || StringUtils.isEmpty(pushConfig.getClientCode())) {
            log.info(PUSH_FAIL);
            return;
        }
        PushSubscribeMessageReqVO pushSubscribeMessageReqVO = new PushSubscribeMessageReqVO();
        pushSubscribeMessageReqVO.setOpenId(wxOpenid);
        pushSubscribeMessageReqVO.setTemplateCode(templateCode);
        pushSubscribeMessageReqVO.setData(data);
        pushSubscribeMessageReqVO.setClientCode(pushConfig.getClientCode());
        log.info(REQ_PARAMS, JSON.toJSONString(pushSubscribeMessageReqVO));
        BaseResponse<String> response = pushInfoManagerUtils.pushSubscribeMessage(pushSubscribeMessageReqVO);
        // The response object is passed to SLF4J as it is, so a null response is logged as "null"
        // rather than throwing.
        log.info(RES_PARAMS, response);
    }

    /**
     * Wraps one value as {"value": value}, the shape every subscribe-message field uses here; each
     * call creates a new map.
     */
    private Map<String, Object> templateValue(Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(VALUE, value);
        return map;
    }
}
