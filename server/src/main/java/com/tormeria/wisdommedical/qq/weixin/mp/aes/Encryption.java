/*
 * Encrypts a message with WXBizMsgCrypt using the three static settings below, a fresh random
 * nonce and the current time.
 */
package com.tormeria.wisdommedical.qq.weixin.mp.aes;

import org.springframework.stereotype.Component;

@Component
public class Encryption {
    static String encodingAesKey = "YOUR_ENCODING_AES_KEY";
    static String token = "YOUR_TOKEN";
    static String appId = "YOUR_APP_ID";
    /**
     * Returns the encrypted XML, or null after printing the stack trace on any failure; the nonce
     * is six digits from 100000 to 999999 because Math.random()*9+1 lies in [1,10) before scaling
     * by 100000.
     */
    public static String test(String msg) {
        try {


            // 随机生成 nonce（6 位随机数字）
            String nonce = String.valueOf((int) ((Math.random()*9 + 1) * 100000));
            // 时间戳
            String timestamp = String.valueOf(System.currentTimeMillis());


            //用这个类实例化
            WXBizMsgCrypt pc = new WXBizMsgCrypt(token, encodingAesKey, appId);

            //开始加密




            String encryptedXml = null;

            encryptedXml = pc.encryptMsg(msg, timestamp, nonce);

            System.out.println("加密后: " + encryptedXml);

            return encryptedXml;

        } catch (Exception e) {

            e.printStackTrace();

        }

        return null;
    }
}
