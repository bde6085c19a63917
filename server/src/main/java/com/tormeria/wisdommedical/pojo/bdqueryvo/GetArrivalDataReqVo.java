package com.tormeria.wisdommedical.pojo.bdqueryvo;

import java.util.List;

import lombok.Data;

/**
 * 推送渠道患者到院数据
 */
@Data
public class GetArrivalDataReqVo {
    /**
     * 请求方来源，百度系统颁发
     */
    private String fr;

    /**
     * 第三方墨菲斯颁发的患者ID列表，数组类型
     */
    private List<String> i;

    /**
     * 第三方墨菲斯颁发的医院ID
     */
    private String c;

    /**
     * 开始时间，单位：秒
     */
    private String st;

    /**
     * 结束时间，单位：秒
     */
    private String et;

    /**
     * 请求的唯一标识码，第三方自行生成，按照时间+流水号 的方式，即YYYYMMddHHmmSSFFFFFF，保证唯一性
     */
    private String sn;

    /**
     * 验签用的字符串，生成方法 将正确的值（重要）按照i，c，st，et，sn，fr，DSN的顺序拼成的字符串（注意拼接过程不要出现空格），再做MD5加密
     */
    private String ad;

    /**
     * 百度系统颁发用于身份验证的密钥，由百度系统同步提供给接入方，对于AD需要用该密钥进行签名
     */
    private String dsn;

    /**
     * 时间戳，YYYYMMddHHmmSS
     */
    private String timestamp;

}
