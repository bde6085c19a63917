package com.tormeria;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.stubs.server.Payer;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import cn.hutool.crypto.SecureUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/** Orders paid the real way: the program places them at the stand-in pay hosts, where they stay unpaid until test code pays them. */
abstract class OrderFlows extends StartedProgram {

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

    /** The head of a call that HIS makes, signed as HIS signs it (MD5 of its sorted fields). */
    JSONObject signedHead(String command) {
        LocalDateTime now = LocalDateTime.now();
        Map<String, Object> head = new TreeMap<>(Map.of("transactionId", id("T"), "command", command, "channel", "HIS",
                "transDate", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")), "transTime", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")),
                "appId", "wx0000000000000000"));
        StringBuilder sb = new StringBuilder();
        head.forEach((k, v) -> sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(v));
        JSONObject signed = new JSONObject(new TreeMap<>(head));
        signed.put("sign", SecureUtil.md5(sb.toString()).toUpperCase());
        return signed;
    }

    /** A booking of schedule S1101 (tomorrow) or S1102 (today) of the stand-in HIS for patient P0001 under the card number. */
    JSONObject booking(String scheduleId, String card, String userId) {
        JSONObject b = new JSONObject();
        b.put("hospitalAreaCode", "A01");
        b.put("hospitalCode", "H0001");
        b.put("hospitalId", "H0001");
        b.put("scheduleHisId", scheduleId);
        b.put("admTimeRange", "1");
        b.put("admDate", LocalDate.now().plusDays("S1101".equals(scheduleId) ? 1 : 0).toString());
        b.put("docCode", "E002");
        b.put("deptCode", "D01");
        b.put("locName", "内科");
        b.put("userId", userId);
        b.put("patientName", "王小明");
        b.put("patientCardNo", card);
        b.put("cardId", "1001");
        b.put("channelName", "PATIENT_WX");
        b.put("idNo", "110101199001011237");
        b.put("patientId", "P0001");
        b.put("regFee", "8.00");
        b.put("diagFee", "15.00");
        b.put("regTitleCode", "T2");
        b.put("timeArrange", "08:00-09:00");
        return b;
    }

    /** The payer's request to pay a registration at the payment platform by WeChat. */
    static JSONObject payRequest(String sysAppointmentId) {
        JSONObject request = new JSONObject();
        request.put("sysAppointmentId", sysAppointmentId);
        request.put("payChannel", "WECHAT");
        request.put("payType", "JSAPI");
        request.put("openId", "oStub-U0001");
        request.put("hospitalCode", "H0001");
        return request;
    }

    /** The platform's refund notice of the order's latest refund (settleRefund: the platform does the refund), as the stand-in posts it. */
    JSONObject settle(String route, String outTradeNo) {
        return JSONObject.parseObject(rest.postForObject(STUB + "/stub/pay/" + route + "?outTradeNo={o}", null, String.class, outTradeNo));
    }

    /**
     * The payer pays the payment platform's order: it is marked paid and the platform's signed pay notice is posted to its notify URL;
     * answers the notice and the program's answer.
     */
    JSONObject pay(String outTradeNo) {
        return Payer.platform(outTradeNo);
    }

    /** The payer pays at a cashier page the program answered (SF/CD bank cashier, front-machine WeChat pay, medicare Tencent pay). */
    void payAt(String payUrl) {
        Payer.atCashier(payUrl);
    }

    /** The payer pays the Alipay insurance order at the medicare platform, which posts its signed notice. */
    void payAlipayInsurance(String outTradeNo) {
        Payer.alipayInsurance(outTradeNo);
    }

    /** The medicare platform settles the pre-settled medicare order of payOrdId with no own-part order paid (no notice). */
    void payInsurance(String payOrdId) {
        Payer.insurance(payOrdId);
    }

    /** The payer pays the ICBC order; the bank posts its pay notice to the order's mer_url. Answers the notice and the program's answer. */
    JSONObject payIcbc(String outTradeNo) {
        return Payer.icbc(outTradeNo);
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
        pay(out);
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
        pay(seq);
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
