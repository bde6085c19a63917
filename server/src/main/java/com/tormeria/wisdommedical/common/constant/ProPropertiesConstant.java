/*
 * Spring Boot creates one bean of this class and copies each key under the projprops prefix into
 * the matching field. It does this through the setters that Lombok's @Data generates, and other
 * beans read the values through the generated getters. Binding is relaxed, so projprops.pay-url
 * fills payUrl. A key missing from the configuration leaves its field null, since no defaults or
 * validation are declared.
 */
package com.tormeria.wisdommedical.common.constant;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "projprops")
@Data
public class ProPropertiesConstant {
    /**
     * appCode
     */
    private String appCode;

    /**
     * Bound from projprops.organ-code or projprops.organCode, like every other field here.
     */
    private String organCode;

    /**
     * appid
     */
    private String appId;
    /**
     * 微信推送url
     */
    private String wechatpushUrl;
    /**
     * 安卓推送
     */
    private String androidPushurl;
    /**
     * ios推送
     */
    private String iosPushurl;
    /**
     * 推送配置url
     */
    private String pushConfigUrl;
    /**
     * 智慧医疗消息推送url
     */
    private String smartMdicalNewsPushUrl;

    /**
     * 支付统一下单接口
     */
    private String payUrl;
    /**
     * 支付退款接口
     */
    private String refundUrl;

    /**
     * 商户编码
     */
    private String mchCode;

    /**
     * token校验服务
     */
    private String tokenCheckUrl;

    /**
     * 根据pmi获取就诊卡详情接口
     */
    private String getCardDetailByPmiUrl;

    /**
     * 获取就诊卡详情接口
     */
    private String getCardDetailUrl;


    /**
     * 获取用户就诊卡列表接口
     */
    private String getUserCardListUrl;


    /**
     * 获取用户最后登录设备接口
     */
    private String getUserLastLoginDeviceUrl;


     /**
     * 获取微信用户授权信息接口
     */
    private String getWxAuthByConditionUrl;

    /**
     * 获取医生信息接口
     */
    private String getDoctorInfoUrl;

    /**
     * 获取医生信息列表接口
     */
    private String getDoctorInfoListUrl;

    /**
     * 获取当前医院科室列表信息
     */
    private String getSynchronizeHisDeptInfoUrl;

    /**
     * 获取指定医院科室列表信息
     */
    private String getListOrganDeptUrl;

    /**
     * 获取热门科室列表信息
     */
    private String getHotDepartmentListUrl;

    /**
     * 支付成功回调
     */
    private String dayPayNotifyUrl;

    /**
     *
     * 支付成功回调
     * */
    private String payNotifyUrl;

    /**
     *
     * 退款回调
     * */
    private String refundNotifyUrl;

    /**
     * 门诊缴费回调
     */
    private String outpatientPayNotifyUrl;

    /**
     * 门诊退款回调
     */
    private String outpatientRefundNotifyUrl;

    /**
     * 缴费回调
     */
    private String uncleicPayNotifyUrl;

    /**
     * 住院结算回调
     */
    private String inHospitalPayNotifyUrl;

    /**
     * 住院结算退款回调
     */
    private String inHospitalRefundNotifyUrl;


    /**
     * 病历复印支付结果回调
     */

    private String medicalCopyPayNotifyUrl;

    /**
     * 病历复印退款结果回调
     */
    private String medicalCopyRefundNotifyUrl;

    /**
     * 就诊卡充值支付回调
     */
    private String cardRechargePayNotifyUrl;



    /**
     *  系统来源 流水号
     */
    private String bizSysSeq;

    /**
     *  系统来源 流水号 缴费
     */
    private String bizSysSeqJF;

    /**
     * 系统来源 流水号 住院
     */
    private String bizSysSeqZY;

    /**
     * 系统来源 流水号 挂号
     */
    private String bizSysSeqGH;

    /**
     * 系统来源 流水号
     */
    private String bizSysSeqBF;


    /**
     * The fields from here on have no description and bind the same way, e.g. projprops.bd-app-id
     * or projprops.bdAppId fills bdAppId.
     */
    private String baiduProUrl;
    private String bdAppId;
    private String encodingAesKey;
    /**
     * Because the name starts with get, Lombok names the accessor getGetDoctorListUrl;
     * getbdAccessToken likewise becomes getGetbdAccessToken.
     */
    private String getDoctorListUrl;
    private String getbdAccessToken;
    private String hisFrontUrl;
    private String messageSend;
    private String orderBarcode;
    private String orderPush;
    private String orderUpdate;
    private String polymerization;
    private String refund;
    private String refundQuery;
    private String subAppid;
    /**
     * This stays null when projprops.token is absent, so callers must handle null.
     */
    private String token;
    private String weChatMedicalCallbackUrl;
    private String aliMedicalCallbackUrl;
}
