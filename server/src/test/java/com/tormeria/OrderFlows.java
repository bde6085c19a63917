package com.tormeria;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.stubs.server.StubServer;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

/** Orders paid the real way (the program places them at the stand-in platform, whose settle route posts the notice). */
abstract class OrderFlows extends StartedProgram {

    static final String STUB = "http://127.0.0.1:" + StubServer.port();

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

    /** The unpaid bills of a visit of card C0002 as an outpatient order, paid and confirmed at HIS; its outPatientId. */
    String paidOutpatientOrder(String admId) throws InterruptedException {
        String out = organPost("/api/v1/outpatient/getPayItem", Map.of("cardId", "1002", "cardNo", "C0002", "patientId", "P0002",
                "admId", admId, "admIds", List.of(admId), "admDate", "2024-05-01", "organCode", "H0001", "channelCode", "USER_APPLETS"))
                .getJSONObject("data").getString("outPatientId");
        organPost("/api/v1/outpatient/outpatientPayment", Map.of("outPatientId", out, "payType", "JSAPI", "payChannel", "WECHAT",
                "openId", "o1", "userId", "U1", "channelCode", "USER_APPLETS", "admDate", "2024-05-01"));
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
}
