/*
 * Builds the fixed XML replies for a payment callback: R is 0 with a success message, or -1 with
 * either a default failure text or a caller-given message inserted unchanged.
 */
package com.tormeria.wisdommedical.pojo.vo.reqvo;

/**
 * 支付回调返回报文
 */
public class PaymentCallResVo {


    private static final String BEGIN_RESP = "<Resp>";
    private static final String END_RESP = "</Resp>";




    public static String success(){
        String resXml = BEGIN_RESP+"<R>0</R><M>成功</M>"+END_RESP;
        return resXml;
    }


    public static  String error(){
        String resXml = BEGIN_RESP+"<R>-1</R><M>失败</M>"+END_RESP;
        return resXml;
    }


    public static  String error(String msg){
        String resXml = BEGIN_RESP+"<R>-1</R><M>"+msg+"</M>"+END_RESP;
        return resXml;
    }

}
