package com.tormeria.wisdommedical.ali;

public class AliCommonUrlVo {
	//服务器Url
	public static String ALI_SERVER_URL="https://openapi.alipay.com/gateway.do";
	//appId
	public static String APP_ID ="YOUR_ALIPAY_APP_ID";
	
	//私钥
	public static String PRIVATE_KEY="YOUR_ALIPAY_PRIVATE_KEY";

	//支付宝公钥
  public static String ALIPAY_PUBLIC_KEY="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhqoIlJRU6XIQySow17fKn0hCwcYLyxFvjxjdHnOxP08GXRvsRGeDtcazk971uDsKMLxyG5WO8ZWo4Iw3FHBEAB3C6A7+Yzkn6ni5rrBLP2EC4yI/hKYH4psZBLuXzN6Zt7VQPZwULpF15vDl6f7eNxQT/7e0V4trSMelQoqZZyP3Wbw8c8huzJ4NdGIsaV70mIGJOsxE5eUYq5yQNp4h8Uzj9+dg2UTtJBdKXLDLKsDoaXM58cEO35ntfPkd9aavB0rtxB7XYe0svQRcsDLWlDCr9IJE7Yao8lmnMnyVIAtpuRD4VckMRcDa0tz5yZZ7A1YSUPUlnzACyf8z6OhejwIDAQAB";
}
