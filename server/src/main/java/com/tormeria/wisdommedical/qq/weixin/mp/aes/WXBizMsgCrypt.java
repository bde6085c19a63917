/*
 * Encrypts outgoing replies, and verifies then decrypts incoming messages, using AES-256-CBC. The
 * key is the decoded EncodingAESKey and the IV is the key's first 16 bytes. encryptMsg frames and
 * pads the reply, encrypts and Base64-encodes it, signs it with getSha1 and wraps it in XML.
 * decryptMsg takes the Encrypt element, checks the signature, then unpacks the frame and checks
 * the embedded appId. Only final fields are held, and each call builds its own Cipher.
 */
package com.tormeria.wisdommedical.qq.weixin.mp.aes;

import cn.hutool.core.util.RandomUtil;
import cn.hutool.crypto.SecureUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 微信消息加解密（AES-256-CBC，PKCS#7 按 32 字节补位）：
 * 明文 = 16 字节随机串 + 4 字节网络序消息长度 + 消息 + appId；
 * 签名 = SHA1(token、timestamp、nonce、密文 按字典序排序后拼接)
 */
public class WXBizMsgCrypt {

    /**
     * Padding unit, twice the AES block, so every padded frame is also whole 16-byte AES blocks,
     * as NoPadding mode requires.
     */
    private static final int BLOCK_SIZE = 32;

    /**
     * The lazy group with DOTALL takes the first Encrypt CDATA, even across line breaks.
     */
    private static final Pattern ENCRYPT = Pattern.compile("<Encrypt><!\\[CDATA\\[(.*?)]]></Encrypt>", Pattern.DOTALL);

    private final String token;

    private final String appId;

    private final byte[] aesKey;

    /**
     * @param token          公众平台上开发者设置的token
     * @param encodingAesKey 公众平台上开发者设置的EncodingAESKey（43 位）
     * @param appId          公众平台appid
     */
    public WXBizMsgCrypt(String token, String encodingAesKey, String appId) {
        this.token = token;
        this.appId = appId;
        // The 43-character key plus one '=' makes 44 Base64 characters, which decode to 32 bytes,
        // an AES-256 key.
        this.aesKey = Base64.getDecoder().decode(encodingAesKey + "=");
    }

    /**
     * 加密消息，返回含 Encrypt、MsgSignature、TimeStamp、Nonce 的 xml
     */
    public String encryptMsg(String replyMsg, String timeStamp, String nonce) throws Exception {
        // The random prefix has 16 single-byte characters, matching the 16 bytes decrypt skips.
        String encrypt = encrypt(RandomUtil.randomString(16), replyMsg);
        String signature = getSha1(timeStamp, nonce, encrypt);
        return "<xml>\n<Encrypt><![CDATA[" + encrypt + "]]></Encrypt>\n"
                + "<MsgSignature><![CDATA[" + signature + "]]></MsgSignature>\n"
                + "<TimeStamp>" + timeStamp + "</TimeStamp>\n"
                + "<Nonce><![CDATA[" + nonce + "]]></Nonce>\n</xml>";
    }

    /**
     * 校验签名并解密 postData 中的 Encrypt，返回明文消息
     */
    public String decryptMsg(String msgSignature, String timeStamp, String nonce, String postData) throws Exception {
        Matcher matcher = ENCRYPT.matcher(postData);
        if (!matcher.find()) {
            throw new IllegalArgumentException("xml中没有Encrypt");
        }
        String encrypt = matcher.group(1);
        if (!getSha1(timeStamp, nonce, encrypt).equals(msgSignature)) {
            throw new SecurityException("签名验证错误");
        }
        return decrypt(encrypt);
    }

    private String getSha1(String timeStamp, String nonce, String encrypt) {
        String[] array = {token, timeStamp, nonce, encrypt};
        Arrays.sort(array);
        return SecureUtil.sha1(String.join("", array));
    }

    private String encrypt(String randomStr, String text) throws Exception {
        byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] appIdBytes = appId.getBytes(StandardCharsets.UTF_8);
        int length = 16 + 4 + textBytes.length + appIdBytes.length;
        // Always adds 1 to 32 bytes. For example 16+4+100+18=138 bytes, 138 % 32 = 10, so pad is
        // 22 and the total is 160; a length of 160 would get a full 32.
        int pad = BLOCK_SIZE - length % BLOCK_SIZE;
        ByteBuffer buffer = ByteBuffer.allocate(length + pad);
        // putInt writes big-endian, the network order of the length field.
        buffer.put(randomStr.getBytes(StandardCharsets.UTF_8)).putInt(textBytes.length).put(textBytes).put(appIdBytes);
        while (buffer.hasRemaining()) {
            buffer.put((byte) pad);
        }
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(buffer.array()));
    }

    private String decrypt(String text) throws Exception {
        byte[] original = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text));
        // The byte is signed, so values from 128 up read as negative and take the no-padding
        // branch.
        int pad = original[original.length - 1];
        if (pad < 1 || pad > BLOCK_SIZE) {
            pad = 0;
        }
        // wrap sets the limit just before the padding, so remaining() below counts only the appId
        // bytes.
        ByteBuffer buffer = ByteBuffer.wrap(original, 0, original.length - pad);
        buffer.position(16);
        byte[] msg = new byte[buffer.getInt()];
        buffer.get(msg);
        byte[] fromAppId = new byte[buffer.remaining()];
        buffer.get(fromAppId);
        if (!new String(fromAppId, StandardCharsets.UTF_8).equals(appId)) {
            throw new SecurityException("appid校验错误");
        }
        return new String(msg, StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(aesKey, 0, 16));
        return cipher;
    }
}
