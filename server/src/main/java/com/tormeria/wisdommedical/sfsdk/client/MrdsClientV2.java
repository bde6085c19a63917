/*
 * Sends signed JSON POST requests to the MRDS server and turns the reply into a Resp. The
 * signature is the SHA-512 of the JSON form of the params, followed by the secret key and the
 * current millisecond timestamp. It travels in the headers alongside hospitalCode and that same
 * timestamp. An empty reply becomes Resp.fail; otherwise the body is parsed with fastjson.
 */
package com.tormeria.wisdommedical.sfsdk.client;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.wisdommedical.sfsdk.domain.Resp;
import com.tormeria.wisdommedical.sfsdk.util.HttpUtils;
import com.tormeria.wisdommedical.sfsdk.util.ShaUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 医院的通用客户端
 */
public class MrdsClientV2 {

    private static final Logger logger = LoggerFactory.getLogger(MrdsClientV2.class);

    private final String hospitalCode;

    /**
     * The secret is never sent itself; it is only mixed into the signed text.
     */
    private final String secretKey;

    private final String mrdsHost;

    public MrdsClientV2(String mrdsHost, String hospitalCode, String secretKey){
        this.mrdsHost = mrdsHost;
        this.hospitalCode = hospitalCode;
        this.secretKey = secretKey;

    }


    /**
     * 调用MRDS服务器，公共的方法
     *
     * @param url    调用路径
     * @param params 参数
     */
    public Resp requestMrdsServer(String url, Object params) {

        // This one timestamp goes into both the signed text and the header, so the receiver can
        // rebuild the same text and check the signature.
        long timestamp = System.currentTimeMillis();

        // 待校验文本
        String toVerifyText = JSONObject.toJSONString(params) + secretKey + timestamp;

        // 生成校验值
        String sign = ShaUtils.sha512(toVerifyText);

        // 请求头
        Map<String,Object> headers = new HashMap<>();
        headers.put("sign",sign);
        headers.put("hospitalCode",hospitalCode);
        headers.put("timestamp",timestamp);

        // 向MRDS服务器发起请求
        String response = HttpUtils.postWithJson(url,params,headers);

        logger.info("response:{}",response);

        // Both a null and an empty reply body end up here, instead of being passed to the JSON
        // parser.
        if(StringUtils.isEmpty(response)){
            return Resp.fail("请求MRDS服务器失败");
        }

        return JSONObject.parseObject(response,Resp.class);
    }
}
