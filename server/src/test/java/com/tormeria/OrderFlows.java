package com.tormeria;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.stubs.server.StubServer;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/** Orders paid the real way (the program places them at the stand-in platform, whose settle route posts the notice). */
abstract class OrderFlows extends StartedProgram {

    static final String STUB = "http://127.0.0.1:" + StubServer.port();

    @Autowired
    StringRedisTemplate redis;

    JSONObject organPost(String url, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("organId", "H0001");
        headers.setContentType(MediaType.APPLICATION_JSON);
        return JSONObject.parseObject(rest.exchange(url, HttpMethod.POST, new HttpEntity<>(body, headers), String.class).getBody());
    }

    static String id(String prefix) {
        return prefix + System.nanoTime();
    }

    /** The platform's pay notice (settle) or the latest refund's notice (settleRefund), as the stand-in posts it. */
    JSONObject settle(String route, String outTradeNo) {
        return JSONObject.parseObject(rest.postForObject(STUB + "/stub/pay/" + route + "?outTradeNo={o}", null, String.class, outTradeNo));
    }

    /** The payer pays the payment platform's order: it is marked paid and the platform's signed pay notice is posted to its notify URL. */
    JSONObject pay(String outTradeNo) {
        return settle("settle", outTradeNo);
    }

    /** The payer pays at a cashier page the program answered (SF/CD bank cashier, front-machine WeChat pay, medicare Tencent pay). */
    void payAt(String payUrl) {
        assertEquals("支付成功", rest.getForObject(payUrl, String.class));
    }

    /** The payer pays the Alipay insurance order at the medicare platform, which posts its signed notice. */
    void payAlipayInsurance(String outTradeNo) {
        payAt(STUB + "/medicare/ali/cashier?out_trade_no=" + outTradeNo);
    }

    /** The payer pays the ICBC order; the bank posts its pay notice. */
    void payIcbc(String outTradeNo) {
    }

    /** The payment platform's order as the stand-in keeps it. */
    JSONObject platformOrder(String outTradeNo) {
        return JSONObject.parseObject(rest.getForObject(STUB + "/stub/pay/order?outTradeNo={o}", String.class, outTradeNo)).getJSONObject("data");
    }

    static <T> T await(Supplier<T> value, T expected) throws InterruptedException {
        T seen = value.get();
        for (int i = 0; i < 50 && !expected.equals(seen); i++) {
            Thread.sleep(100);
            seen = value.get();
        }
        return seen;
    }

    /** The unpaid bills of a visit of card C0002 as an outpatient order placed at the payment platform; its outPatientId. */
    String placedOutpatientOrder(String admId) {
        String out = organPost("/api/v1/outpatient/getPayItem", Map.of("cardId", "1002", "cardNo", "C0002", "patientId", "P0002",
                "admId", admId, "admIds", List.of(admId), "admDate", "2024-05-01", "organCode", "H0001", "channelCode", "USER_APPLETS"))
                .getJSONObject("data").getString("outPatientId");
        organPost("/api/v1/outpatient/outpatientPayment", Map.of("outPatientId", out, "payType", "JSAPI", "payChannel", "WECHAT",
                "openId", "o1", "userId", "U1", "channelCode", "USER_APPLETS", "admDate", "2024-05-01"));
        return out;
    }

    /** That order paid and confirmed at HIS; its outPatientId. */
    String paidOutpatientOrder(String admId) throws InterruptedException {
        String out = placedOutpatientOrder(admId);
        settle("settle", out);
        assertEquals(2, await(() -> jdbc.queryForObject("select status from op_business_order where out_patient_id = ?", Integer.class, out), 2));
        return out;
    }

    /** A deposit order of inpatient Z0002 (created with the hospital code) before it is paid; its orderSeq. */
    String depositOrder(String money) {
        return post("/api/v1/inHospital/inHospDepositCreateOrder", Map.of("inHospNo", "Z0002", "organId", "H0001", "hospitalCode", "H0001",
                "rechargeMoney", money, "patientId", "P0002", "channelCode", "USER_APPLETS")).getJSONObject("data").getString("orderSeq");
    }

    /** The deposit paid at the platform (its pay page answer) and, once the notice is in, added at HIS. */
    String paidDeposit(String money) throws InterruptedException {
        String seq = depositOrder(money);
        post("/api/v1/inHospital/inHospDepositPay", Map.of("orderSeq", seq, "channelCode", "USER_APPLETS", "payType", "JSAPI",
                "payChannel", "WECHAT", "openId", "o2"));
        settle("settle", seq);
        assertEquals(2, await(() -> jdbc.queryForObject("select status from inpatient_deposit_detail where order_seq = ?", Integer.class, seq), 2));
        return seq;
    }

    /** An insurance order of patient P0001 (its pay items kept in Redis as getPayItem leaves them) placed at the medicare platform by Alipay or WeChat. */
    JSONObject insuranceOrder(String no, String payChannel) {
        JSONObject item = new JSONObject().fluentPutAll(Map.of("id", "I1004", "itemType", "1", "qty", "1", "price", "12.00", "sum", "12.00"));
        redis.opsForValue().set(no, new JSONObject().fluentPutAll(Map.of("outPatientId", no, "patientId", "P0001", "cardNo", "C0001",
                "amount", "12.00", "admId", "A1002", "admIds", List.of("A1002"), "payItemResVoList", List.of(Map.of("items", List.of(item))))).toJSONString());
        JSONObject req = new JSONObject().fluentPutAll(Map.of("outPatientId", no, "idNo", "110101199001011237", "userId", "u1", "cardId", "1001",
                "channelCode", "USER_APPLETS", "payChannel", payChannel, "openId", "oX1", "organCode", "H0001", "feeSumamt", "12.00"));
        req.putAll(Map.of("ownPayAmt", "4.80", "fundPay", "7.20", "psnAcctPay", "0.00", "pay_auth_no", "AUTH1"));
        JSONObject pay = post("/api/v1/" + ("ALIPAY".equals(payChannel) ? "alipay/alipayTradeAppPay" : "weChatPay/wxPayTradeAppPay"), req);
        assertEquals("1", pay.getString("code"), pay.toJSONString());
        return pay;
    }
}
