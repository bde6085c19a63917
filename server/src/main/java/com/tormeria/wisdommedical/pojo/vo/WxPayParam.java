package com.tormeria.wisdommedical.pojo.vo;

import lombok.Data;

/**
 * Lombok accessors cover every field, but the public fields can also be assigned directly without
 * the setters.
 */
@Data
public class WxPayParam {
    //商户账号
    private String mchAccount;
    // 应用Appid
    public String appId;
    //互医机构ID
    public String uHyId;
    //互医系统登录账号
    public String hyLoginNumber;
    //互医api申请appId
    public String hyApplyId;
    //互医api申请key
    public String hyApplyKey;
    //应用私钥
    private String appPrivateKey;
    // 商户公钥
    private String mchPublicKey;
    //授权码
    private String applyCode;

    public String keyPath;
    //用户ID
    public String userId;
    //子商户ID
    public String subMchId;
    //子应用ID
    public String subAppId;
    //密钥
    public String secret;
    //商户名称
    public String mchName;
    //应用授权令牌
    public String appAuthToken;
    //下单通知接口
    public String payNotifyUrl;
    //系统服务商ID
    private String sysServiceProviderId;
}
