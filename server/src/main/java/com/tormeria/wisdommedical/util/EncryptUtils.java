/*
 * Builds XML requests from named templates, exchanges them with the HIS and cashier endpoints, and
 * maps the XML replies onto classes that the caller supplies. The encrypt path renders a template
 * and encrypts it with WXBizMsgCrypt using the configured token, AES key and app id, then posts
 * it. It then parses the reply envelope, decrypts its Encrypt element with the same crypto object
 * and converts the plaintext through XmlUtil. queryPolymer and test instead send plain XML as an
 * xml query parameter. Templates must be loaded by init before any render, and the three request
 * methods log and return null on failure rather than throwing.
 */
package com.tormeria.wisdommedical.util;

import com.alibaba.fastjson.JSON;
import com.tormeria.wisdommedical.common.constant.ProPropertiesConstant;
import com.tormeria.wisdommedical.qq.weixin.mp.aes.WXBizMsgCrypt;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * xml加密与解密入参，
 * <p>
 * 使用微信自带加解密方法加解密请求参数
 */

@Component
public class EncryptUtils {

    private static final Logger log = LoggerFactory.getLogger(EncryptUtils.class);

    /**
     * Supplies the token, encoding AES key and app id for WXBizMsgCrypt.
     */
    @Autowired
    private ProPropertiesConstant propertiesConstant;

    /**
     * 初始化xml模板
     */
    @PostConstruct
    public void init() {
        // Runs once after injection so that the templates are ready before the first process call
        // in encrypt or queryPolymer.
        XmlTemplateKit.init();
    }

    /**
     * his加密入参
     * @param code
     * @param map
     * @param url
     * @return
     */
    public <T> T encrypt(String code, Map map, String url, Class<T> clazz) {
        // 加解密工具
        WXBizMsgCrypt pc = null;
        // 模板生成的明文xml
        String requestHisXml = null;
        // 随机数
        String nonce = null;
        // 时间戳
        String timestamp = null;
        // 加密后的请求报文
        String encryptedXml = null;
        try {
            // 由模板生成请求xml
            requestHisXml = XmlTemplateKit.process(code, map);
            // 随机数：100000到999999之间
            nonce = String.valueOf((int) ((Math.random() * 9 + 1) * 100000));
            // 加上时间戳
            timestamp = String.valueOf(System.currentTimeMillis());
            // A new crypto object is built on each call from configuration; the same instance
            // decrypts the reply below, so both directions use one key set.
            pc = new WXBizMsgCrypt(propertiesConstant.getToken(), propertiesConstant.getEncodingAesKey(), propertiesConstant.getBdAppId());
            log.info("encryptMap:{}", map);
            // 加密
            encryptedXml = pc.encryptMsg(requestHisXml, timestamp, nonce);
            // 发送加密请求到his接口
            String body = IgnoreSSLHttpKit.jsonPost(url, encryptedXml);
            // With the DOCTYPE feature on, a reply that declares a DOCTYPE fails to parse, which
            // ends in the catch and a null result.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // 禁止DOCTYPE与外部实体
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            StringReader sr = new StringReader(body);
            InputSource is = new InputSource(sr);
            org.w3c.dom.Document document = db.parse(is);
            Element root = document.getDocumentElement();
            // 将加密部分解密
            NodeList encryptNodes = root.getElementsByTagName("Encrypt");
            NodeList msgSignatureNodes = root.getElementsByTagName("MsgSignature");
            NodeList timeStampNodes = root.getElementsByTagName("TimeStamp");
            NodeList nonceNodes = root.getElementsByTagName("Nonce");
            // item(0) is null when a tag is absent, so a reply lacking any of the four elements
            // throws here and the method returns null.
            String encrypt = encryptNodes.item(0).getTextContent();
            String msgSignature = msgSignatureNodes.item(0).getTextContent();
            String replyTimeStamp = timeStampNodes.item(0).getTextContent();
            String replyNonce = nonceNodes.item(0).getTextContent();
            // The reply's ciphertext is rewrapped in the minimal envelope shape that decryptMsg
            // reads. It is passed together with the reply's own signature, timestamp and nonce
            // rather than the ones sent.
            String format = "<xml><ToUserName><![CDATA[toUser]]></ToUserName><Encrypt><![CDATA[%1$s]]></Encrypt></xml>";
            String fromXML = String.format(format, encrypt);
            String result = pc.decryptMsg(msgSignature, replyTimeStamp, replyNonce, fromXML);
            log.info("xml处理结果：" + JSON.toJSONString(result));
            //JAXB
            T resHisDTO = XmlUtil.convertToJavaBean(result, clazz);
            log.info("JAXB执行结果：" + JSON.toJSONString(resHisDTO));
            return resHisDTO;
        } catch (Exception e) {
            // Only the message is logged, without the stack trace; any failure, from templating
            // through JAXB conversion, returns null.
            log.error("支付请求异常:{}", e.getMessage());
        }
        return null;
    }

    /**
     * 查询支付结果
     * @param code
     * @param map
     * @param url
     * @param clazz
     * @param <T>
     * @return
     */
    public <T> T queryPolymer (String code, Map map, String url, Class<T> clazz) {
        // Unlike encrypt, the rendered XML is sent unencrypted as the xml query parameter of a
        // GET, and the raw reply body is converted directly.
        try {
            // 由模板生成请求xml
            String requestHisXml = XmlTemplateKit.process(code, map);
            log.info("requestHisXml:{}", requestHisXml);
            HashMap<String, String> param = new HashMap<>();
            param.put("xml", requestHisXml);
            // 发送请求到收银台
            String body = IgnoreSSLHttpKit.get(url, param);
            log.info("body:{}", body);
            //JAXB
            T resHisDTO = XmlUtil.convertToJavaBean(body, clazz);
            log.info("JAXB执行结果：" + JSON.toJSONString(resHisDTO));
            return resHisDTO;
        } catch (Exception e) {
            log.error("查询支付结果异常:{}", e.getMessage());
        }
        return null;
    }

    /**
     * Sends XML that the caller supplies to a fixed cashier download endpoint and returns the raw
     * body without conversion; on failure it prints the stack trace and returns null.
     */
    public String test(String xml) {
        try {
            log.info("testrequestHisXml:{}", xml);
            HashMap<String, String> param = new HashMap<>();
            param.put("xml", xml);
            // 发送请求到收银台
            String body = IgnoreSSLHttpKit.get("https://hospitaltest.cashier.example/bds_dyzyy/download/billDetail", param);
            log.info("testbody:{}", body);

            return body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
