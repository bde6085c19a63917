package com.tormeria.wisdommedical.model;

import lombok.Data;

/**
 * Wap网页支付参数
 *
 */
@Data
public class PaymentWappayReq {
    private String merchatNo;           //商户号
    private String accountNo;           //账户号	购买服务包后生成的账户号
    private String scene;               //测试环境	填test ，否则填空（扣款金额为1分）
    /**
     * This class does not check that merchatOrderNo is unique.
     */
    private String merchatOrderNo;      //下单流水号	全局不能重复，商户自行设置
    private String userId;              //用户标识号	
    /**
     * Held as a String, so nothing in this class rejects codes outside 0 to 4.
     */
    private String payWay;              //支付方式	可设置值：0,1,2,3,4,其中：
		                                //0：微信支付宝混合显示，
                                        //1：微信支付单显，
                                        //2：支付宝单显，
                                        //3：银联单显，
                                        //4：京东支付单显
    private String totalFee;            //支付金额	单位：分
    private String subject;             //支付标题	
    private String body;                //支付描述	支付描述（保持和支付标题一致即可）
    private String attach;              //附加数据	附加数据
    private String terminalId;          //交易设备ip
    private String createIp;            //回调时传递过来的IP地址
    private String showUrl;             //前端跳转地址	支付成功后跳转的地址
    private String returnUrl;           //后端跳转地址	该地址为执行操作程序所在服务器的IP地址或域名
    private String notifyUrl;           //微信支付成功后，通知地址
    private String jsapiFrontUrl;       ///jsapiData/{hospitalid}/{subjectid}
    /**
     * The underscore stays in the Lombok accessors, getSub_appid and setSub_appid.
     */
    private String sub_appid;           //微信子商户appid


}
