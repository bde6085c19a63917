/*
 * Connects the medical backend to remote Baidu health endpoints and answers Baidu's order queries
 * from local appointment records. The query methods either send a request VO as JSON through
 * BaiDuRequestUtil or build a GET URL from configured base URLs. They then unwrap the data of the
 * CommonResponse into a BaseResponse, turning a failure or a non-zero errno into an error. The two
 * order-info pushes retry themselves recursively up to a fixed count. The message and order-center
 * calls first fetch an access token and append it to the target URL, while getBaiduOrders reads an
 * appointment through the mapper instead of calling out.
 */
package com.tormeria.wisdommedical.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.framework.response.BaseResponse;
import com.tormeria.framework.utils.JsonUtil;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.common.enums.AppointmentStatusEnum;
import com.tormeria.wisdommedical.common.enums.RouteEnumPro;
import com.tormeria.wisdommedical.exception.BdHealthException;
import com.tormeria.wisdommedical.mapper.AppointmentRecordMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.bdvo.BaiduCommonResVo;
import com.tormeria.wisdommedical.pojo.bdvo.CommonResponse;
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
import com.tormeria.wisdommedical.pojo.bdvo.OrderCenterPushReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.PatientMsgCountResVo;
import com.tormeria.wisdommedical.pojo.bdvo.PushOrderInfoReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.UpdateOrderInfoReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.ZbDepartListResVo;
import com.tormeria.wisdommedical.pojo.bdvo.ZbGuideRedPointReqVo;
import com.tormeria.wisdommedical.pojo.bdvo.ZbGuideRedPointResVo;
import com.tormeria.wisdommedical.service.SpecializDiseaseService;
import com.tormeria.wisdommedical.util.BaiDuRequestUtil;
import com.tormeria.wisdommedical.util.HttpKit;
import com.tormeria.wisdommedical.util.MD5Utils;
import com.tormeria.wisdommedical.util.RenCiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose collaborators are all field-injected, so it only works when obtained
 * from the container; an instance built with new would have null fields.
 */
@Service
public class SpecializDiseaseServiceImpl implements SpecializDiseaseService {

    private static final Logger log = LoggerFactory.getLogger(SpecializDiseaseServiceImpl.class);

    @Autowired
    private StringRedisTemplate redisTemplate;

    /**
     * Read only by getBaiduOrders, to look up a local appointment by its system id.
     */
    @Autowired
    private AppointmentRecordMapper appointmentRecordMapper;

    /**
     * Supplies the base and endpoint URLs, the app code and the merchant code that the methods
     * below concatenate into requests.
     */
    @Autowired
    private ProPropertiesConstant constant;

    /**
     * Zero is treated as the success code: remote errno values are compared against it, and
     * getBaiduOrders writes it as the status of a successful reply.
     */
    public static final Integer SCHEDULE_STATUS = 0;

    /**
     * 专病小程序获取边框
     * @param zbGuideRedPointReqVo
     * @return
     */
    @Override
    public BaseResponse<ZbGuideRedPointResVo> zbGuideRedPoint(ZbGuideRedPointReqVo zbGuideRedPointReqVo){
        try {
            // A BdHealthException from the remote call is answered as an error.
            CommonResponse<ZbGuideRedPointResVo> commonResponse = new BaiDuRequestUtil<ZbGuideRedPointResVo>()
                    .requestBaiduPro(RouteEnumPro.ZB_GUIDE_REDPOINT.getValue(), JSON.toJSONString(zbGuideRedPointReqVo),
                            ZbGuideRedPointResVo.class);
            // Only the data part of the remote reply is forwarded; the rest of the CommonResponse
            // is dropped.
            return BaseResponse.success(commonResponse.getData());
        } catch (BdHealthException e) {
            return BaseResponse.error("查询专病指导小红点失败");
        }
    }

    /**
     * 查询专病科室名字列表
     * @param hosCode
     * @return
     */
    @Override
    public BaseResponse<ZbDepartListResVo> zbDepartList(String appKey,String hosCode){
        CommonResponse<ZbDepartListResVo> commonResponse = new CommonResponse<>();
        log.info("查询专病科室列表url:" + constant.getBaiduProUrl() + RouteEnumPro.ZB_DEPART_LIST.getValue()+"?hosCode="+hosCode+"&appKey="+appKey);
        // hosCode and appKey are concatenated into the query string as given, so callers should
        // pass values that need no URL encoding.
        String result = HttpKit.sendGet(constant.getBaiduProUrl() + RouteEnumPro.ZB_DEPART_LIST.getValue()+"?hosCode="+hosCode+"&appKey="+appKey);
        // The TypeReference is given ZbDepartListResVo as the actual type argument, so fastjson
        // builds the generic data field as that class rather than as a plain JSON map.
        TypeReference<CommonResponse<ZbDepartListResVo>> typeReference = new TypeReference<CommonResponse<ZbDepartListResVo>>(new Type[]{ZbDepartListResVo.class}) {
        };
        commonResponse = JSONObject.parseObject(result, typeReference.getType());
        // A null parse, for example from an empty body, ends in a generic error message. A parsed
        // reply whose errno is not 0 returns the remote errmsg instead.
        if (null == commonResponse) {
            return BaseResponse.error("查询专病科室列表失败");
        }
        if (commonResponse.getErrno() != SCHEDULE_STATUS) {
            return BaseResponse.error(commonResponse.getErrmsg());
        }
        return BaseResponse.success(commonResponse.getData());
    }

    /**
     * 查询医生咨询列表
     * @param getDocConsReqVo
     * @return
     */
    @Override
    public BaseResponse<GetDocConsResVo> getDocCons(GetDocConsReqVo getDocConsReqVo){
        // As in zbGuideRedPoint, a remote failure is answered as an error.
        try {
            CommonResponse<GetDocConsResVo> commonResponse = new BaiDuRequestUtil<GetDocConsResVo>()
                    .requestBaiduPro(RouteEnumPro.ZB_DOC_CONS.getValue(), JSON.toJSONString(getDocConsReqVo),
                            GetDocConsResVo.class);
            return BaseResponse.success(commonResponse.getData());
        } catch (BdHealthException e) {
            return BaseResponse.error("查询医生咨询列表失败");
        }
    }

    /**
     * 查询医生套餐列表
     * @param getDocPackageReqVo
     * @return
     */
    @Override
    public BaseResponse<GetDocPackageResVo> getDocPackage(GetDocPackageReqVo getDocPackageReqVo){
        try {
            // Same shape as getDocCons: the VO is serialized, sent to the package route, and a
            // remote failure becomes a fixed error message.
            CommonResponse<GetDocPackageResVo> commonResponse = new BaiDuRequestUtil<GetDocPackageResVo>()
                    .requestBaiduPro(RouteEnumPro.ZB_DOC_PACKAGE.getValue(), JSON.toJSONString(getDocPackageReqVo),
                            GetDocPackageResVo.class);
            return BaseResponse.success(commonResponse.getData());
        } catch (BdHealthException e) {
            return BaseResponse.error("查询医生套餐列表失败");
        }
    }

    /**
     * 获取我的就诊, 健康*/
    @Override
    public BaseResponse<PatientMsgCountResVo> patientMsgCount(String appCode, String openId){
        CommonResponse<PatientMsgCountResVo> commonResponse = new CommonResponse<>();
        log.info("个人中心小红点url:" + constant.getBaiduProUrl() + RouteEnumPro.PATIENT_MSG_COUNT.getValue()+"?app_code="+appCode+"&openid="+openId);
        // Follows the same GET, parse and errno-check flow as zbDepartList, with app_code and
        // openid as the query parameters.
        String result = HttpKit.sendGet(constant.getBaiduProUrl() + RouteEnumPro.PATIENT_MSG_COUNT.getValue()+"?app_code="+appCode+"&openid="+openId);
        TypeReference<CommonResponse<PatientMsgCountResVo>> typeReference = new TypeReference<CommonResponse<PatientMsgCountResVo>>(new Type[]{PatientMsgCountResVo.class}) {
        };
        commonResponse = JSONObject.parseObject(result, typeReference.getType());
        if (null == commonResponse) {
            return BaseResponse.error("个人中心小红点失败");
        }
        if (commonResponse.getErrno() != SCHEDULE_STATUS) {
            return BaseResponse.error(commonResponse.getErrmsg());
        }
        return BaseResponse.success(commonResponse.getData());
    }

    /**
     * 获取医生列表链接*/
    @Override
    public BaseResponse<DoctorListUrlResVo> doctorListUrl(DoctorListUrlReqVo doctorListUrlReqVo) throws BdHealthException {

        // A remote failure is passed on to the caller as BdHealthException.
        try {
            CommonResponse<DoctorListUrlResVo> commonResponse = new BaiDuRequestUtil<DoctorListUrlResVo>()
                    .requestBaiduPro(RouteEnumPro.DOCTOR_LIST_UR.getValue(), JSON.toJSONString(doctorListUrlReqVo),
                            DoctorListUrlResVo.class);
            return BaseResponse.success(commonResponse.getData());
        } catch (BdHealthException e) {
            throw e;
        }
    }

    /**
     * 推送支付等信息给百度问诊 如果没有重新推送
     * @param pushOrderInfoReqVo
     * @return
     */
    @Override
    public boolean pushOrderInfo(PushOrderInfoReqVo pushOrderInfoReqVo) {
        // maxCount bounds the retries. Each failure raises times by one and recurses while the new
        // value is below 6. Starting with times = 1, attempts run with 1, 2, 3, 4 and 5; the fifth
        // failure gives i = 6, so false is returned after five calls. Starting at 0 allows six
        // calls.
        int maxCount = 6;
        Integer times = pushOrderInfoReqVo.getTimes();
        log.info("第【"+times+"】次调用");
        try {
            // Only the order info list is serialized as the body; times is not sent and serves
            // purely as the local attempt counter.
            new BaiDuRequestUtil<String>()
                    .requestBaiduPro(RouteEnumPro.PUSH_ORDER_INFO.getValue(), JSON.toJSONString(pushOrderInfoReqVo.getOrderInfoList()),
                            String.class);
            return true;
        } catch (BdHealthException e) {
            // times must be set by the caller, because a failed attempt unboxes it here.
            int i = times.intValue() + 1;
            if (i < maxCount) {
                pushOrderInfoReqVo.setTimes(i);
                return pushOrderInfo(pushOrderInfoReqVo);
            }
            return false;
        }
    }

    /**
     * 第三方问诊回调重新推送支付结果如果没推送成功回调给第三方问诊失败,注意:第三方问诊这边要接口幂等
     * @param updateOrderInfoReqVo
     * @return
     */
    @Override
    public boolean updateOrderInfo(UpdateOrderInfoReqVo updateOrderInfoReqVo) {
        log.info("第【"+updateOrderInfoReqVo.getTimes()+"】次调用");
        // Uses the same bounded recursive retry as pushOrderInfo, but the whole VO is serialized.
        // Because times is included, each retry sends a body carrying the raised count.
        int maxCount = 6;
        try {
            new BaiDuRequestUtil<String>()
                    .requestBaiduPro(RouteEnumPro.UPDATE_ORDER_INFO.getValue(), JSON.toJSONString(updateOrderInfoReqVo),
                            String.class);
            return true;
        } catch (BdHealthException e) {
            int i = updateOrderInfoReqVo.getTimes().intValue() + 1;
            if (i < maxCount) {
                updateOrderInfoReqVo.setTimes(i);
                return updateOrderInfo(updateOrderInfoReqVo);
            }
            return false;
        }
    }

    @Override
    public BaseResponse<MessageSendResVo> messageSend(MessageSendReqVo messageSendReqVo){
        try {
            CommonResponse<MessageSendResVo> commonResponse = new CommonResponse<>();
            log.info("AccessTokenurl:" + constant.getGetbdAccessToken()+"?appCode="+ constant.getAppCode());
            // The token must be fetched before the send, because it is appended to the send URL.
            // It is read from the data field of the token endpoint's JSON reply for the configured
            // app code.
            String accessTokenData = HttpKit.sendGet(constant.getGetbdAccessToken()+"?appCode="+ constant.getAppCode());
            JSONObject jsonObject = JSONObject.parseObject(accessTokenData);
            String accessToken = jsonObject.getString("data");

            log.info("getMessageSendUrl:" + constant.getMessageSend());
            List<NameValuePair> list = new ArrayList<>();

            // The VO goes through fastjson to a string and then into a hutool JSONObject so its
            // top-level fields can be iterated. Each field becomes a name-value pair whose value
            // is String.valueOf of the field, so a nested object is sent as its string form.
            cn.hutool.json.JSONObject json = new cn.hutool.json.JSONObject(JSONObject.toJSONString(messageSendReqVo));
            json.forEach((k, v) -> list.add(new BasicNameValuePair(k, String.valueOf(v))));
            log.info("getMessageSend==OUT==:",json);
            String result = RenCiUtils.executeApi(
                    constant.getMessageSend()+"?access_token="+ accessToken, list);

            log.info("getMessageSend==OUT==:"+result);
            TypeReference<CommonResponse<MessageSendResVo>> typeReference = new TypeReference<CommonResponse<MessageSendResVo>>(new Type[]{MessageSendResVo.class}) {
            };
            // The reply is parsed and checked exactly like zbDepartList: a null parse gives a
            // generic error, and a non-zero errno gives errmsg.
            commonResponse = JSONObject.parseObject(result, typeReference.getType());
            if (null == commonResponse) {
                return BaseResponse.error("messageSend失败");
            }
            if (commonResponse.getErrno() != SCHEDULE_STATUS) {
                return BaseResponse.error(commonResponse.getErrmsg());
            }
            return BaseResponse.success(commonResponse.getData());
        } catch (Exception e) {
            log.info("messageSend失败 {}",e);
            return BaseResponse.error("messageSend失败");
        }
    }

    /**
     * 百度订单推送
     *
     * @param orderCenterPushReqVo
     */
    @Override
    public void orderSend(OrderCenterPushReqVo orderCenterPushReqVo){
        try {
            log.info("AccessTokenurl:" + constant.getGetbdAccessToken()+"?appCode="+ constant.getAppCode());
            // Like messageSend, a fresh access token is requested on every call; no token is kept
            // between calls.
            String accessTokenData = HttpKit.sendGet(constant.getGetbdAccessToken()+"?appCode="+ constant.getAppCode());
            JSONObject jsonObject = JSONObject.parseObject(accessTokenData);
            String accessToken = jsonObject.getString("data");

            // open_id is taken from the VO, scene_id is sent empty and scene_type is fixed at 2.
            // The same VO also becomes the JSON body below.
            String url = constant.getOrderPush()+"?access_token="+accessToken+"&open_id="+orderCenterPushReqVo.getOpenId()+"&scene_id=&scene_type=2&m_app_key=YOUR_M_APP_KEY";
            log.info("==aurl==:"+constant.getOrderPush());
            log.info("==orderCenterPushReqVo==:"+JSON.toJSONString(orderCenterPushReqVo));
            String result = HttpKit.jsonPost(url,JSON.toJSONString(orderCenterPushReqVo));
            // The reply is only logged. The method returns nothing and swallows exceptions, so a
            // caller cannot learn whether the push succeeded.
            log.info("==orderCenterPushResVo==:"+JsonUtil.convertObject(result));
        } catch (Exception e) {
            log.info("orderSend失败 {}",e);
        }
    }

    /**
     * 百度订单更新
     *
     * @param orderCenterPushReqVo
     */
    @Override
    public void orderUpdate(OrderCenterPushReqVo orderCenterPushReqVo){
        try {
            log.info("AccessTokenurl:" + constant.getGetbdAccessToken()+"?appCode="+ constant.getAppCode());
            // Mirrors orderSend step for step, differing only in the endpoint, which comes from
            // getOrderUpdate, and in the log labels.
            String accessTokenData = HttpKit.sendGet(constant.getGetbdAccessToken()+"?appCode="+ constant.getAppCode());
            JSONObject jsonObject = JSONObject.parseObject(accessTokenData);
            String accessToken = jsonObject.getString("data");

            String url = constant.getOrderUpdate()+"?access_token="+accessToken+"&open_id="+orderCenterPushReqVo.getOpenId()+"&scene_id=&scene_type=2&m_app_key=YOUR_M_APP_KEY";
            log.info("==orderUpdateurl==:"+constant.getOrderUpdate());
            log.info("==orderUpdateReqVo==:"+JSON.toJSONString(orderCenterPushReqVo));
            String result = HttpKit.jsonPost(url,JSON.toJSONString(orderCenterPushReqVo));
            log.info("==orderUpdateResVo==:"+JsonUtil.convertObject(result));
        } catch (Exception e) {
            log.info("orderUpdate失败 {}",e);
        }
    }


    @Override
    public BaiduCommonResVo<GetBaiduOrderResVo> getBaiduOrders(GetBaiduOrderReqVo getBaiduOrderReqVo){
        // The tpOrderId sent by Baidu is matched against the local system appointment id; no
        // matching record gives an error reply.
        AppointmentRecordEntity appointmentRecordEntity = appointmentRecordMapper.selectBySysAppointId(getBaiduOrderReqVo.getTpOrderId());
        if (null == appointmentRecordEntity) {
            return BaiduCommonResVo.error("不存在订单");
        }
        GetBaiduOrderResVo getBaiduOrderResVo = new GetBaiduOrderResVo();
        // The local appointmentId fills both tpOrderId and tradeNo, and the pay channel is always
        // reported as WeChat.
        getBaiduOrderResVo.setTpOrderId(appointmentRecordEntity.getAppointmentId());
        // 商户号的MD5
        getBaiduOrderResVo.setMchIdMd5(MD5Utils.string2MD5(constant.getMchCode()));
        getBaiduOrderResVo.setPayChannel("WeChat");
        getBaiduOrderResVo.setTradeNo(appointmentRecordEntity.getAppointmentId());
        getBaiduOrderResVo.setPayAmount(appointmentRecordEntity.getPayAmount());
        // Status mapping: PAY gives 2, ALREADY_REFUND_CONFIRM gives -1, and every other
        // appointment status gives 1.
        if (appointmentRecordEntity.getAppointStatus() == AppointmentStatusEnum.PAY.getValue().intValue()) {
            getBaiduOrderResVo.setStatus(Integer.valueOf(2));
        } else if (appointmentRecordEntity.getAppointStatus() == AppointmentStatusEnum.ALREADY_REFUND_CONFIRM.getValue().intValue()) {
            getBaiduOrderResVo.setStatus(Integer.valueOf(-1));
        } else {
            getBaiduOrderResVo.setStatus(Integer.valueOf(1));
        }
        BaiduCommonResVo<GetBaiduOrderResVo> baiduCommonResVo = new BaiduCommonResVo<>();
        // A found order is always answered with status 0 together with the mapped data.
        baiduCommonResVo.setStatus(SCHEDULE_STATUS);
        baiduCommonResVo.setData(getBaiduOrderResVo);
        return baiduCommonResVo;
    }

}
