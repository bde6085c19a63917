// Part of the stand-in server (see StubServer): the payment platform (payUrl /pay/unifiedOrder, refundUrl /pay/refund;
// each order stays unpaid, as nobody pays here; a refund is done, and its notice posted to the refund's notify URL, by
// the stand-in's own route /stub/pay/settleRefund), the user centre (tokenCheckUrl, getUserLastLoginDeviceUrl,
// getWxAuthByConditionUrl), the card centre (getCardDetailUrl, getCardDetailByPmiUrl, getUserCardListUrl, from the
// HIS patients) and the push centre (push.aliPushUrl, push.aliSmsConfigUrl, the projprops push URLs). Seed data:
// stub-data/platform.json (merchants with their apply keys, users, push configurations).
package com.tormeria.stubs.server;

import cn.hutool.crypto.SecureUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Handles the platform routes that register binds on a StubServer, each reading a JSON body and
 * answering through StubData.gateway or gatewayFail. Orders live in the static ORDERS map keyed by
 * outTradeNo and accepted pushes in PUSHES, both kept in memory for the life of the class, while
 * SEQ numbers trade, refund and push ids from a start taken from the clock. The calls go in order:
 * unifiedOrder records an order as NOTPAY, refund takes one only when its status is not NOTPAY and
 * appends a PROCESSING refund, and settleRefund marks that refund SUCCESS and returns a deferred
 * StubServer.Unlocked task that posts the signed notice. Merchants are found by applyCode first,
 * then by mchCode, and sign builds its MD5 text from the fields sorted by name.
 */
final class PlatformServiceRoutes {

    private static final JSONObject DATA = StubData.load("platform.json");
    /** The payment platform's orders by outTradeNo, each with its refunds. */
    private static final Map<String, JSONObject> ORDERS = new LinkedHashMap<>();
    /** Every push the push centre accepted. */
    private static final JSONArray PUSHES = new JSONArray();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100_000_000L);

    private PlatformServiceRoutes() {
    }

    static void register(StubServer server) {
        server.on("/pay/unifiedOrder", PlatformServiceRoutes::unifiedOrder);
        server.on("/pay/refund", PlatformServiceRoutes::refund);
        server.on("/stub/pay/settleRefund", PlatformServiceRoutes::settleRefund);
        server.on("/stub/pay/order", ex -> ORDERS.containsKey(ex.param("outTradeNo"))
                ? StubData.gateway(ex, ORDERS.get(ex.param("outTradeNo"))) : StubData.gatewayFail(ex, "订单不存在"));

        server.on("/usercenter/token/check", ex -> {
            JSONObject user = StubData.find(DATA, "users", "token", ex.json().getString("token"));
            return user == null ? StubData.gatewayFail(ex, "token无效") : StubData.gateway(ex, user.getString("userId"));
        });
        server.on("/usercenter/lastLoginDevice", ex -> {
            JSONObject user = user(ex);
            return user == null ? StubData.gatewayFail(ex, "用户不存在") : StubData.gateway(ex, object("deviceNumber", user.getString("deviceNumber")));
        });
        server.on("/usercenter/wxAuth", ex -> {
            JSONObject user = user(ex);
            return user == null ? StubData.gatewayFail(ex, "未绑定微信") : StubData.gateway(ex, object("userId", user.getString("userId"), "wxOpenid", user.getString("openId")));
        });
        server.on("/card/detail", ex -> {
            JSONObject patient = StubData.find(StubData.HIS, "patients", "cardId", ex.json().getString("cardId"));
            return patient == null ? StubData.gatewayFail(ex, "就诊卡不存在") : StubData.gateway(ex, card(patient));
        });
        server.on("/card/detailByPmi", ex -> {
            JSONObject req = ex.json();
            JSONObject patient = StubData.patient(req.containsKey("patientId") ? req.getString("patientId") : req.getString("organPmi"));
            if (patient == null) {
                patient = StubData.find(StubData.HIS, "patients", "cardId", req.getString("cardId"));
            }
            return patient == null ? StubData.gatewayFail(ex, "就诊人不存在") : StubData.gateway(ex, new JSONArray().fluentAdd(card(patient)));
        });
        server.on("/card/userCardList", ex -> {
            JSONObject user = user(ex);
            if (user == null) {
                return StubData.gatewayFail(ex, "用户不存在");
            }
            JSONArray patients = new JSONArray();
            for (Object cardId : user.getJSONArray("cardIds")) {
                JSONObject patient = StubData.find(StubData.HIS, "patients", "cardId", cardId);
                if (patient != null) {
                    patients.add(object("patientName", patient.getString("name"), "userCardListRespVOS", new JSONArray().fluentAdd(card(patient))));
                }
            }
            return StubData.gateway(ex, patients);
        });

        server.on("/push/config", PlatformServiceRoutes::pushConfig);
        server.on("/push/aliSmsConfig", PlatformServiceRoutes::pushConfig);
        server.on("/push/wechat", ex -> push(ex, "openId", "templateCode"));
        server.on("/push/android", ex -> push(ex, "deviceTokens", "title"));
        server.on("/push/ios", ex -> push(ex, "deviceTokens", "title"));
        server.on("/push/aliPush", ex -> push(ex, "phone", "templateCode"));
        server.on("/push/news", ex -> push(ex, "outBizNo", "type"));
        server.on("/stub/push/sent", ex -> {
            String to = ex.param("to");
            JSONArray sent = new JSONArray();
            PUSHES.stream().map(JSONObject.class::cast).filter(p -> to == null || to.equals(p.getString("to"))).forEach(sent::add);
            return StubData.gateway(ex, sent);
        });
    }

    /** The payment platform's order of outTradeNo as it stands (null if it took none). */
    static JSONObject order(String outTradeNo) {
        return ORDERS.get(outTradeNo);
    }

    /** Places an order: checks the merchant's sign, records the order and answers the payment parameters (data, a JSON string). */
    private static Object unifiedOrder(StubExchange ex) {
        JSONObject req = ex.json();
        JSONObject merchant = merchant(req);
        if (merchant == null || !sign(req, merchant.getString("applyKey")).equals(req.getString("sign"))) {
            return StubData.gatewayFail(ex, merchant == null ? "商户不存在" : "签名错误");
        }
        String outTradeNo = req.getString("outTradeNo");
        BigDecimal total = req.getBigDecimal("totalAmount");
        String channel = req.getString("payChannel");
        if (blank(outTradeNo) || total == null || total.signum() <= 0 || blank(req.getString("payNotifyUrl"))) {
            return StubData.gatewayFail(ex, "参数错误");
        }
        if (!"WECHAT".equals(channel) && !"ALIPAY".equals(channel)) {
            return StubData.gatewayFail(ex, "不支持的支付渠道");
        }
        JSONObject order = ORDERS.get(outTradeNo);
        if (order != null && !"NOTPAY".equals(order.getString("status"))) {
            return StubData.gatewayFail(ex, "订单已支付");
        }
        if (order != null && order.getBigDecimal("totalAmount").compareTo(total) != 0) {
            return StubData.gatewayFail(ex, "商户订单号重复");
        }
        if (order == null) {
            order = new JSONObject(true);
            for (String field : new String[] {"outTradeNo", "mchCode", "applyCode", "payChannel", "payType", "serviceCode",
                    "productInfo", "userSign", "totalAmount", "actuallyAmount", "payNotifyUrl"}) {
                order.put(field, req.get(field));
            }
            order.put("dealTradeNo", "PT" + SEQ.incrementAndGet());
            order.put("prepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
            order.put("status", "NOTPAY");
            order.put("refunds", new JSONArray());
            ORDERS.put(outTradeNo, order);
        }
        JSONObject pay = new JSONObject(true);
        if ("ALIPAY".equals(channel)) {
            pay.put("tradeNO", order.getString("dealTradeNo"));
        } else {
            pay.put("appId", merchant.getString("appId"));
            pay.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            pay.put("signType", "MD5");
            pay.put("package", "prepay_id=" + order.getString("prepayId"));
            pay.put("paySign", sign(pay, merchant.getString("applyKey")));
        }
        return StubData.gateway(ex, pay.toJSONString());
    }

    /** Takes a refund of a paid order (by outTradeNo or dealTradeNo) up to what is left of it; settled by /stub/pay/settleRefund. */
    private static Object refund(StubExchange ex) {
        JSONObject req = ex.json();
        JSONObject merchant = merchant(req);
        if (merchant == null || !sign(req, merchant.getString("applyKey")).equals(req.getString("sign"))) {
            return StubData.gatewayFail(ex, merchant == null ? "商户不存在" : "签名错误");
        }
        JSONObject order = ORDERS.get(req.getString("outTradeNo"));
        if (order == null) {
            order = ORDERS.values().stream().filter(o -> o.getString("dealTradeNo").equals(req.getString("dealTradeNo"))).findFirst().orElse(null);
        }
        if (order == null || "NOTPAY".equals(order.getString("status"))) {
            return StubData.gatewayFail(ex, order == null ? "原支付订单不存在" : "订单未支付");
        }
        BigDecimal amount = req.getBigDecimal("refundAmount");
        BigDecimal left = order.getBigDecimal("totalAmount");
        for (Object refund : order.getJSONArray("refunds")) {
            left = left.subtract(((JSONObject) refund).getBigDecimal("refundAmount"));
        }
        if (amount == null || amount.signum() <= 0 || amount.compareTo(left) > 0) {
            return StubData.gatewayFail(ex, "退款金额超出可退金额");
        }
        JSONObject refund = new JSONObject(true);
        refund.put("refundNo", "RF" + SEQ.incrementAndGet());
        refund.put("outRefundNo", "50" + SEQ.incrementAndGet());
        refund.put("refundAmount", amount);
        refund.put("refundNotifyUrl", req.getString("refundNotifyUrl"));
        refund.put("status", "PROCESSING");
        order.getJSONArray("refunds").add(refund);
        order.put("status", "REFUND");
        return StubData.gateway(ex, refund.getString("refundNo"));
    }

    /** /stub/pay/settleRefund?outTradeNo=[&refundNo=]: the refund (by default the order's latest one) is done and the refund notice is posted. */
    private static Object settleRefund(StubExchange ex) {
        JSONObject order = ORDERS.get(ex.param("outTradeNo"));
        JSONObject refund = null;
        for (Object item : order == null ? new JSONArray() : order.getJSONArray("refunds")) {
            if (ex.param("refundNo") == null || ex.param("refundNo").equals(((JSONObject) item).getString("refundNo"))) {
                refund = (JSONObject) item;
            }
        }
        if (refund == null) {
            ex.status = 404;
            return StubData.gatewayFail(ex, "退款不存在");
        }
        if ("PROCESSING".equals(refund.getString("status"))) {
            refund.put("status", "SUCCESS");
            refund.put("refundTime", new Date(System.currentTimeMillis() / 1000 * 1000));
        }
        JSONObject merchant = merchant(order);
        JSONObject notice = new JSONObject(true);
        notice.put("applyId", order.getString("applyCode"));
        notice.put("dealTradeNo", order.getString("dealTradeNo"));
        notice.put("errCode", "0");
        notice.put("mchId", merchant.getString("mchId"));
        notice.put("outRefundNo", refund.getString("outRefundNo"));
        notice.put("outTradeNo", order.getString("outTradeNo"));
        notice.put("payChannel", order.getString("payChannel"));
        notice.put("refundMoney", refund.getBigDecimal("refundAmount"));
        notice.put("refundNo", refund.getString("refundNo"));
        notice.put("refundTime", refund.getDate("refundTime"));
        notice.put("serviceCode", order.getString("serviceCode"));
        notice.put("totalAmount", order.getBigDecimal("totalAmount"));
        notice.put("sign", sign(notice, merchant.getString("applyKey")));
        return notify(refund.getString("refundNotifyUrl"), notice);
    }

    /** Posts the notice (dates as epoch ms) once the server's lock is let go; answers what was posted and what the program said. */
    private static StubServer.Unlocked notify(String url, JSONObject notice) {
        return () -> {
            JSONObject answer = new JSONObject(true);
            answer.put("code", "1");
            answer.put("notifyUrl", url);
            answer.put("notice", notice);
            try (HttpResponse response = HttpRequest.post(url).body(notice.toJSONString(), "application/json").timeout(60_000).execute()) {
                answer.put("status", response.getStatus());
                String body = response.body();
                answer.put("answer", JSON.isValid(body) ? JSON.parse(body) : body);
            } catch (RuntimeException e) {
                answer.put("code", "0");
                answer.put("answer", String.valueOf(e));
            }
            return answer;
        };
    }

    /** /push/config and /push/aliSmsConfig: data.clientCode is the configuration as a JSON string. */
    private static Object pushConfig(StubExchange ex) {
        JSONObject req = ex.json();
        for (Object item : DATA.getJSONArray("pushConfigs")) {
            JSONObject config = (JSONObject) item;
            if (config.getString("appCode").equals(req.getString("appCode")) && config.getString("type").equals(req.getString("type"))) {
                return StubData.gateway(ex, object("clientCode", JSON.toJSONString(config.get("clientCode"))));
            }
        }
        return StubData.gatewayFail(ex, "推送配置不存在");
    }

    /** A push is taken when its client code is configured and it names a recipient and a template (or title); it is recorded. */
    private static Object push(StubExchange ex, String toField, String templateField) {
        JSONObject req = ex.json();
        String clientCode = req.containsKey("smsAppCode") ? req.getString("smsAppCode") : req.getString("clientCode");
        if (!JSON.toJSONString(DATA.getJSONArray("pushConfigs")).contains("\"clientCode\":\"" + clientCode + "\"") || blank(clientCode)) {
            return StubData.gatewayFail(ex, "客户端编码不存在");
        }
        if (blank(req.getString(toField)) || blank(req.getString(templateField))) {
            return StubData.gatewayFail(ex, "推送对象或模板为空");
        }
        JSONObject record = object("pushId", "PS" + SEQ.incrementAndGet(), "path", ex.path, "to", req.getString(toField),
                "template", req.getString(templateField), "request", req);
        PUSHES.add(record);
        return StubData.gateway(ex, record.getString("pushId"));
    }

    private static JSONObject user(StubExchange ex) {
        return StubData.find(DATA, "users", "userId", ex.json().getString("userId"));
    }

    static JSONObject merchant(JSONObject req) {
        JSONObject merchant = StubData.find(DATA, "merchants", "mchCode", req.getString("applyCode"));
        return merchant != null ? merchant : StubData.find(DATA, "merchants", "mchCode", req.getString("mchCode"));
    }

    /** A card of the card centre, from a HIS patient. */
    private static JSONObject card(JSONObject patient) {
        String idNo = patient.getString("idNo");
        return object("cardId", patient.getString("cardId"), "cardNo", patient.getString("cardNo"), "cardTypeName", "院内就诊卡",
                "patientId", patient.getString("patientId"), "organPmi", patient.getString("patientId"),
                "patientName", patient.getString("name"), "tel", patient.getString("tel"), "credTypeCode", "01", "credNo", idNo,
                "gender", patient.getInteger("gender"),
                "birth", idNo.substring(6, 10) + "-" + idNo.substring(10, 12) + "-" + idNo.substring(12, 14));
    }

    /** MD5 sign as the program's SignUtil makes it: non-empty fields but sign, by name, "k=v&...&key=KEY", upper case. */
    static String sign(JSONObject fields, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> field : new TreeMap<>(fields).entrySet()) {
            Object value = field.getValue();
            String plain = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString()
                    : value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) : value == null ? "" : String.valueOf(value);
            if (!plain.isEmpty() && !"sign".equals(field.getKey())) {
                text.append(field.getKey()).append('=').append(plain).append('&');
            }
        }
        return SecureUtil.md5(text.append("key=").append(key).toString()).toUpperCase();
    }

    private static JSONObject object(Object... pairs) {
        JSONObject object = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            object.put((String) pairs[i], pairs[i + 1]);
        }
        return object;
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
