/*
 * Sends JSON POST requests to an external interface and maps the reply into CommonResponse<T>,
 * with the payload type chosen at run time by a Class argument. The two request methods differ
 * only in the base URL: requestBaidu uses baiduShowUrl, requestBaiduPro uses baiduUrl. Both are
 * static fields filled by Spring through the @Value setters, so they stay null until a bean has
 * been created. A reply counts as success only when it parses and carries errno 0; every other
 * outcome, transport and parse errors included, reaches the caller as BdHealthException.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tormeria.wisdommedical.exception.BdHealthException;
import com.tormeria.wisdommedical.pojo.bdvo.CommonResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class BaiDuRequestUtil<T> {

    /**
     * 初始化日志
     */
    private static final Logger log = LoggerFactory.getLogger(BaiDuRequestUtil.class);

    /**
     * 定义排班状态
     */
    public final static Integer SCHEDULE_STATUS = 0;

    /**
     * 百度接口地址(以/结尾), 由配置注入; 调用方 new 出的实例共用
     */
    private static String baiduShowUrl;
    /**
     * Base address for requestBaiduPro, while baiduShowUrl serves requestBaidu.
     */
    private static String baiduUrl;

    @Value("${baidu.showUrl}")
    public void setBaiduShowUrl(String url) {
        baiduShowUrl = url;
    }

    @Value("${baidu.url}")
    public void setBaiduUrl(String url) {
        baiduUrl = url;
    }

    /**
     * 请求百度接口
     * @param businessUrl 接口地址后缀
     * @param param       参数
     * @param clazz       响应数据类型
     * @return 百度接口响应
     */
    public CommonResponse<T> requestBaidu(String businessUrl, String param, Class clazz) throws BdHealthException {
        //返回体
        CommonResponse<T> commonResponse = new CommonResponse();
        try {
            // 响应JSON
            String result = "";
            // toJSONString on a String quotes and escapes it, so the log shows the body as a JSON
            // string literal.
            log.info(businessUrl + "请求=BAIDU=入参：" + JSONObject.toJSONString(param));
            // Plain concatenation with no separator added, which is why the base must end in "/"
            // and the suffix must not start with one.
            result = HttpKit.jsonPost(baiduShowUrl + businessUrl, param);
            log.info(businessUrl + "请求=BAIDU=出参：" + result);
            // 映射到JAVA模型
            TypeReference<CommonResponse<T>> typeReference = new TypeReference<CommonResponse<T>>(clazz) {
            };
            // The anonymous TypeReference built with clazz binds T to that class, so data is
            // parsed into it instead of a generic map.
            commonResponse = JSONObject.parseObject(result, typeReference.getType());

            // A body that parses to nothing, or one without errno, is treated as a failed call.
            if (null == commonResponse || null == commonResponse.getErrno()) {
                throw new BdHealthException("调用百度接口失败");
            }
            // 百度返回 0 表示成功
            if (commonResponse.getErrno() != SCHEDULE_STATUS) {
                throw new BdHealthException(commonResponse.getMsg());
            }
            //返回请求出参
            return commonResponse;
        } catch (Exception e) {
            // The catch also takes the BdHealthException thrown above, so every failure is
            // rethrown as a new BdHealthException carrying only the message text.
            e.printStackTrace();
            throw new BdHealthException(e.getMessage());
        }
    }


    /**
     * 请求百度接口
     * @param businessUrl 接口地址后缀
     * @param param       参数
     * @param clazz       响应数据类型
     * @return 百度接口响应
     */
    public CommonResponse<T> requestBaiduPro(String businessUrl, String param, Class clazz) throws BdHealthException {
        //返回体
        CommonResponse<T> commonResponse = new CommonResponse();
        try {
            // 响应JSON
            String result = "";
            log.info(businessUrl + ":请求=BAIDU=入参：" + JSONObject.toJSONString(param));
            // Same flow as requestBaidu; only the base URL differs.
            result = HttpKit.jsonPost(baiduUrl + businessUrl, param);
            log.info(businessUrl + ":请求=BAIDU=出参：" + result);
            // 映射到JAVA模型
            TypeReference<CommonResponse<T>> typeReference = new TypeReference<CommonResponse<T>>(clazz) {
            };
            commonResponse = JSONObject.parseObject(result, typeReference.getType());

            // Same null and errno checks as the other method.
            if (null == commonResponse || null == commonResponse.getErrno()) {
                throw new BdHealthException("调用百度接口失败");
            }
            // 百度返回 0 表示成功
            if (commonResponse.getErrno() != SCHEDULE_STATUS) {
                throw new BdHealthException(commonResponse.getMsg());
            }
            //返回请求出参
            return commonResponse;
        } catch (Exception e) {
            e.printStackTrace();
            throw new BdHealthException(e.getMessage());
        }
    }
}
