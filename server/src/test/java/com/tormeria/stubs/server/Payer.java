package com.tormeria.stubs.server;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

/**
 * Test code only: a payer pays an order that a pay host of the in-process stand-in server keeps unpaid. The order is marked paid
 * in the stand-in's state (under the server's lock, as its routes change it), and the host's notice, signed as the host signs
 * it, is posted to the order's notify URL; each method answers what was posted and what the program said.
 */
public final class Payer {

    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100_000_000L);

    private Payer() {
    }

    /**
     * The payment platform's order paid (again, if it already was: the platform resends its notice); its signed JSON pay notice posted.
     * An order of the own part of a pre-settled medicare order (the program's medicalPay: its outTradeNo is the charge batch) settles that.
     */
    public static JSONObject platform(String outTradeNo) {
        JSONObject notice = new JSONObject(true);
        String url;
        synchronized (StubServer.class) {
            JSONObject order = known(PlatformServiceRoutes.order(outTradeNo), outTradeNo);
            settled(PaymentRoutes.medicareOrderOfCharge(outTradeNo));
            if ("NOTPAY".equals(order.getString("status"))) {
                order.put("status", "SUCCESS");
                order.put("tradeNo", "42000" + SEQ.incrementAndGet());
                order.put("payTime", new Date(System.currentTimeMillis() / 1000 * 1000));
            }
            JSONObject merchant = PlatformServiceRoutes.merchant(order);
            notice.put("applyId", order.getString("applyCode"));
            notice.put("dealTradeNo", order.getString("dealTradeNo"));
            notice.put("errCode", "0");
            notice.put("mchCode", order.getString("mchCode"));
            notice.put("mchId", merchant.getString("mchId"));
            notice.put("outTradeNo", order.getString("outTradeNo"));
            notice.put("payChannel", order.getString("payChannel"));
            notice.put("payTime", order.getDate("payTime"));
            notice.put("resultCode", "SUCCESS");
            notice.put("returnCode", "SUCCESS");
            notice.put("returnMsg", "OK");
            notice.put("serviceCode", order.getString("serviceCode"));
            notice.put("totalAmount", order.getBigDecimal("totalAmount"));
            notice.put("tradeNo", order.getString("tradeNo"));
            notice.put("sign", PlatformServiceRoutes.sign(notice, merchant.getString("applyKey")));
            url = order.getString("payNotifyUrl");
        }
        return posted(url, notice, HttpRequest.post(url).body(notice.toJSONString(), "application/json"));
    }

    /**
     * The order of a pay page that the program handed on, paid: the SF / CD bank cashier's and the front machine's WeChat pay
     * orders (queried by the program, no notice), the medicare platform's WeChat insurance order (its medicare order settled, its XML
     * notice posted).
     */
    public static void atCashier(String payUrl) {
        String path = URI.create(payUrl).getPath();
        Map<String, String> query = HttpUtil.decodeParamMap(payUrl, StandardCharsets.UTF_8);
        String xml;
        String url;
        synchronized (StubServer.class) {
            if ("/sf/cashier".equals(path)) {
                unpaid(PaymentRoutes.cashierOrder(query.get("outTradeNo")), payUrl, o -> o.getBooleanValue("paid")).put("paid", true);
                return;
            }
            if ("/hisfront/wxpay/cashier".equals(path)) {
                JSONObject order = unpaid(PaymentRoutes.wxpayOrder(query.get("outTradeNo")), payUrl, o -> o.getIntValue("orderStatus") != 10);
                order.put("orderStatus", 20);
                order.put("successTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                return;
            }
            if (!"/medicare/tencent/cashier".equals(path)) {
                throw new IllegalArgumentException("no pay page of the stand-in: " + payUrl);
            }
            JSONObject order = unpaid(PaymentRoutes.tencentOrder(query.get("id")), payUrl, o -> o.getBooleanValue("paid"));
            order.put("paid", true);
            settled(PaymentRoutes.medicareOrderOfCharge(order.getString("hosp_out_trade_no")));
            xml = "<xml><serial_no>" + order.getString("serial_no") + "</serial_no><bill_no>" + order.getString("bill_no")
                    + "</bill_no><mch_id>MCH12</mch_id><med_trans_id>" + order.getString("med_trans_id") + "</med_trans_id>"
                    + "<result_code>SUCCESS</result_code><total_fee>" + order.getString("total_fee") + "</total_fee></xml>";
            url = order.getString("notify_url");
        }
        posted(url, xml, HttpRequest.post(url).body(xml, "text/xml"));
    }

    /**
     * The medicare platform's Alipay insurance order paid and its medicare order settled; its form notice, signed with the platform's
     * notice key, posted.
     */
    public static JSONObject alipayInsurance(String outTradeNo) {
        Map<String, Object> notice;
        String url;
        synchronized (StubServer.class) {
            JSONObject order = unpaid(PaymentRoutes.alipayInsuranceOrder(outTradeNo), outTradeNo, o -> o.getBooleanValue("paid"));
            order.put("paid", true);
            settled(PaymentRoutes.medicareOrderOfCharge(order.getString("outTradeNo")));
            notice = new TreeMap<>(Map.of("app_id", "2021000000000001", "out_trade_no", order.getString("outTradeNo"),
                    "total_amount", order.getString("amount"), "trade_no", order.getString("tradeNo"), "trade_status", "TRADE_SUCCESS"));
            url = order.getString("notifyUrl");
        }
        StringBuilder text = new StringBuilder();
        notice.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
        String key = StubData.load("payment.json").getJSONObject("alipay").getString("noticeKey");
        notice.put("sign", SecureUtil.md5(text + "key=" + key).toUpperCase());
        return posted(url, notice, HttpRequest.post(url).form(notice));
    }

    /** ICBC's order paid; its notice (form field result: the paid order with the attach the merchant gave) posted to mer_url. */
    public static JSONObject icbc(String outTradeNo) {
        JSONObject notice = new JSONObject(true);
        String url;
        synchronized (StubServer.class) {
            JSONObject order = unpaid(PaymentRoutes.icbcOrder(outTradeNo), outTradeNo, o -> !"1".equals(o.getString("pay_status")));
            order.put("pay_status", "0");
            order.put("pay_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            order.put("third_trade_no", "4200" + SEQ.incrementAndGet());
            for (String field : new String[] {"attach", "mer_id", "order_id", "out_trade_no", "pay_time", "third_trade_no", "total_amt"}) {
                notice.put(field, order.get(field));
            }
            notice.put("return_code", "0");
            notice.put("return_msg", "success");
            url = order.getString("mer_url");
        }
        return posted(url, notice, HttpRequest.post(url).form("result", notice.toJSONString()));
    }

    /** The medicare platform's pre-settled order of payOrdId settled with no own-part order paid, and no notice posted. */
    public static void insurance(String payOrdId) {
        synchronized (StubServer.class) {
            JSONObject order = known(PaymentRoutes.medicareOrder(payOrdId), payOrdId);
            if (!"PRESETTLED".equals(order.getString("state"))) {
                throw new IllegalStateException("medicare order " + payOrdId + " is " + order.getString("state") + ", not pre-settled");
            }
            settled(order);
        }
    }

    /** The medicare order (if any, and pre-settled) settled: its fund part paid, its settlement then answered. */
    private static void settled(JSONObject medicareOrder) {
        if (medicareOrder != null && "PRESETTLED".equals(medicareOrder.getString("state"))) {
            medicareOrder.put("state", "SETTLED");
        }
    }

    private static JSONObject known(JSONObject order, String no) {
        if (order == null) {
            throw new IllegalArgumentException("the stand-in keeps no order " + no);
        }
        return order;
    }

    private static JSONObject unpaid(JSONObject order, String no, Predicate<JSONObject> paid) {
        if (paid.test(known(order, no))) {
            throw new IllegalStateException("order " + no + " is paid already");
        }
        return order;
    }

    /** Sends the notice; answers the notify URL, the notice and the program's answer (status and body). */
    private static JSONObject posted(String url, Object notice, HttpRequest request) {
        JSONObject answer = new JSONObject(true);
        answer.put("notifyUrl", url);
        answer.put("notice", notice);
        try (HttpResponse response = request.timeout(60_000).execute()) {
            answer.put("status", response.getStatus());
            String body = response.body();
            answer.put("answer", JSON.isValid(body) ? JSON.parse(body) : body);
        }
        return answer;
    }
}
