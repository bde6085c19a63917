/*
 * Holds the Alipay server URL, app id and key pair in static fields that Spring fills from the
 * alipay.* properties through the annotated setters, so static readers see null until this bean
 * exists.
 */
package com.tormeria.wisdommedical.ali;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AliCommonUrlVo {
	//服务器Url
	public static String ALI_SERVER_URL;
	//appId
	public static String APP_ID;
	
	//私钥
	public static String PRIVATE_KEY;

	//支付宝公钥
  public static String ALIPAY_PUBLIC_KEY;

	@Value("${alipay.serverUrl}") void setServerUrl(String v) { ALI_SERVER_URL = v; }
	@Value("${alipay.appId}") void setAppId(String v) { APP_ID = v; }
	@Value("${alipay.privateKey}") void setPrivateKey(String v) { PRIVATE_KEY = v; }
	@Value("${alipay.publicKey}") void setPublicKey(String v) { ALIPAY_PUBLIC_KEY = v; }
}
