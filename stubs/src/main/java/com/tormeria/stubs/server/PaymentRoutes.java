// Part of the stand-in server (see StubServer): ICBC, the medicare platform, WeChat pay, the Alipay gateway, the CD bank, insurance forwarding, the HIS card and invoice paths.
// Stands in for: ICBC's aggregate pay (/icbc), the medicare middle platform (/medicare: insurance upload,
// pre-settlement, settlement, refund, WeChat and Alipay insurance orders and bills), the front machine's
// WeChat pay (/hisfront/wxpay), the Alipay open gateway (/alipay, answers signed with the gateway's key),
// the SF / CD bank cashier (/sf, /hisPay: WXBizMsgCrypt-wrapped XML), the insurance forwarder
// (/ybBusiness), the HIS card account, health card, insurance settlement, invoice and price paths.
// Every pay order stays unpaid (a pre-settled medicare order too: no settlement until its payer pays), and its pay page (cashier)
// only shows it: nobody pays at a stand-in. Refunds are done at once.
package com.tormeria.stubs.server;

import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class PaymentRoutes {

    private static final JSONObject DATA = StubData.load("payment.json");
    private static final Map<String, JSONObject> ICBC = new HashMap<>();
    private static final Map<String, JSONObject> ICBC_REFUNDS = new HashMap<>();
    private static final Map<String, JSONObject> CASHIER = new HashMap<>();
    private static final Map<String, JSONObject> CASHIER_REFUNDS = new HashMap<>();
    private static final Map<String, JSONObject> WXPAY = new HashMap<>();
    private static final Map<String, JSONObject> MEDICARE = new HashMap<>();
    private static final Map<String, JSONObject> TENCENT = new HashMap<>();
    private static final Map<String, JSONObject> ALI_ORDERS = new HashMap<>();
    private static final Map<String, String> ALI_REFRESH = new HashMap<>();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100_000_000L * 1000);
    private static final Pattern TAG = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[)?([^<]*?)(?:]]>)?</\\1>");
    private static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private PaymentRoutes() {
    }

    static void register(StubServer server) {
        icbc(server);
        cashier(server);
        wxpay(server);
        alipay(server);
        medicare(server);
        hisCard(server);
        hisInsurance(server);
        invoices(server);
        server.onPrefix("/ybBusiness/sendTestYbRequest/", PaymentRoutes::ybForward);
    }

    // ---------------------------------------------------------------- ICBC aggregate pay

    private static void icbc(StubServer server) {
        // ICBC's open API signs every request and every answer with the app's and the gateway's
        // keys. This route checks no signature on what it receives and adds none to what it sends,
        // so any well-formed biz_content is taken.
        server.on("/icbc/pay", ex -> {
            JSONObject biz = ex.json().getJSONObject("biz_content");
            String no = biz.getString("out_trade_no");
            if (blank(no) || blank(biz.getString("total_fee")) || blank(biz.getString("open_id"))) {
                return icbcAnswer(1, "参数不完整");
            }
            if (ICBC.containsKey(no)) {
                return icbcAnswer(1, "商户订单号重复");
            }
            JSONObject order = new JSONObject();
            order.put("out_trade_no", no);
            order.put("order_id", "ICBC" + SEQ.incrementAndGet());
            order.put("total_amt", biz.getString("total_fee"));
            order.put("mer_id", biz.getString("mer_id"));
            order.put("attach", biz.getString("attach"));
            order.put("pay_status", "1");
            order.put("refunded", 0L);
            // the order stays unpaid until the payer pays in WeChat; ICBC then posts its notice to mer_url
            order.put("mer_url", biz.getString("mer_url"));
            ICBC.put(no, order);
            JSONObject pkg = new JSONObject(true);
            pkg.put("package", "prepay_id=wx" + order.getString("order_id"));
            pkg.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pkg.put("noncestr", Long.toHexString(SEQ.incrementAndGet()));
            // This sign is an MD5 of the package's own JSON text, so WeChat would not accept it.
            // WeChat's JSAPI paySign is taken over appId, timeStamp, nonceStr, package and
            // signType, and this package carries neither appId nor signType.
            pkg.put("sign", md5(pkg.toJSONString()));
            JSONObject answer = icbcAnswer(0, "success");
            answer.put("wx_data_package", pkg.toJSONString());
            return answer;
        });
        server.on("/icbc/orderqry", ex -> {
            JSONObject biz = ex.json().getJSONObject("biz_content");
            JSONObject order = ICBC.get(biz.getString("out_trade_no"));
            if (order == null) {
                order = ICBC.values().stream().filter(o -> o.getString("order_id").equals(biz.getString("order_id"))).findFirst().orElse(null);
            }
            if (order == null) {
                return icbcAnswer(1, "订单不存在");
            }
            JSONObject answer = icbcAnswer(0, "success");
            order.forEach((k, v) -> {
                if (!"refunded".equals(k) && !"mer_url".equals(k)) {
                    answer.put(k, v);
                }
            });
            return answer;
        });
        server.on("/icbc/refund", ex -> {
            JSONObject biz = ex.json().getJSONObject("biz_content");
            JSONObject order = ICBC.get(biz.getString("out_trade_no"));
            String serial = biz.getString("outtrx_serial_no");
            long amount = biz.getLongValue("ret_total_amt");
            if (order == null || !"0".equals(order.getString("pay_status"))) {
                return icbcAnswer(1, "原订单不存在或未支付");
            }
            if (blank(serial) || ICBC_REFUNDS.containsKey(serial) || amount <= 0
                    || order.getLongValue("refunded") + amount > order.getLongValue("total_amt")) {
                return icbcAnswer(1, "退款流水重复或退款金额超限");
            }
            order.put("refunded", order.getLongValue("refunded") + amount);
            JSONObject refund = new JSONObject();
            refund.put("pay_status", "0");
            refund.put("intrx_serial_no", "ICBCR" + SEQ.incrementAndGet());
            refund.put("real_reject_amt", String.valueOf(amount));
            ICBC_REFUNDS.put(serial, refund);
            return icbcAnswer(0, "success");
        });
        server.on("/icbc/refundqry", ex -> {
            JSONObject refund = ICBC_REFUNDS.get(ex.json().getJSONObject("biz_content").getString("outtrx_serial_no"));
            if (refund == null) {
                return icbcAnswer(1, "退款记录不存在");
            }
            JSONObject answer = icbcAnswer(0, "success");
            answer.putAll(refund);
            return answer;
        });
    }

    private static JSONObject icbcAnswer(int code, String msg) {
        JSONObject answer = new JSONObject(true);
        answer.put("return_code", code);
        answer.put("return_msg", msg);
        return answer;
    }

    // ---------------------------------------------------------------- SF / CD bank cashier (XML)

    private static void cashier(StubServer server) {
        StubServer.Route order = ex -> {
            Map<String, String> row = tags(open(ex));
            String fee = row.get("TotalFee");
            if (blank(row.get("CardNo")) || blank(fee) || !fee.matches("\\d+") || Long.parseLong(fee) <= 0) {
                return seal(ex, "<Response><ResultCode>1</ResultCode><ResultMsg>卡号或金额有误</ResultMsg></Response>");
            }
            String no = String.valueOf(SEQ.incrementAndGet());
            JSONObject o = new JSONObject();
            o.put("cardNo", row.get("CardNo"));
            o.put("totalFee", Long.parseLong(fee));
            o.put("paid", false);
            o.put("refunded", 0L);
            CASHIER.put(no, o);
            String payUrl = "http://" + ex.header("Host") + "/sf/cashier?outTradeNo=" + no;
            return seal(ex, "<Response><ResultCode>0</ResultCode><ResultMsg>下单成功</ResultMsg><OutTradeNo>" + no
                    + "</OutTradeNo><PayUrl>" + payUrl + "</PayUrl></Response>");
        };
        server.on("/sf/polymerization", order);
        // the pay page shows the order as it stands (the payer pays in the bank's app, not here)
        server.on("/sf/cashier", ex -> shown(ex, CASHIER.get(ex.param("outTradeNo"))));
        StubServer.Route query = ex -> {
            JSONObject o = CASHIER.get(tags(String.valueOf(ex.param("xml"))).get("OutTradeNo"));
            if (o == null) {
                return payRes("1", "订单不存在");
            }
            return o.getBooleanValue("paid") ? payRes("0", "支付成功") : payRes("2", "订单未支付");
        };
        server.on("/sf/orderBarcode", query);
        server.on("/hisPay/orderBarcode/query", query);
        StubServer.Route refund = ex -> {
            Map<String, String> row = tags(open(ex));
            JSONObject o = CASHIER.get(row.get("OutTradeNo"));
            String fee = String.valueOf(row.get("TotalFee"));
            if (o == null || !o.getBooleanValue("paid") || !o.getString("cardNo").equals(row.get("CardNo"))) {
                return seal(ex, payRes("1", "原订单不存在、未支付或卡号不符"));
            }
            if (!fee.matches("\\d+") || blank(row.get("Trace")) || CASHIER_REFUNDS.containsKey(row.get("Trace"))
                    || o.getLongValue("refunded") + Long.parseLong(fee) > o.getLongValue("totalFee")) {
                return seal(ex, payRes("1", "退款金额超限或流水号重复"));
            }
            o.put("refunded", o.getLongValue("refunded") + Long.parseLong(fee));
            JSONObject r = new JSONObject();
            r.put("outTradeNo", row.get("OutTradeNo"));
            r.put("fee", fee);
            CASHIER_REFUNDS.put(row.get("Trace"), r);
            return seal(ex, payRes("0", "退款成功"));
        };
        server.on("/sf/refund", refund);
        server.on("/hisPay/refund", refund);
        StubServer.Route refundQuery = ex -> CASHIER_REFUNDS.containsKey(tags(String.valueOf(ex.param("xml"))).get("Trace"))
                ? payRes("0", "退款成功") : payRes("1", "退款记录不存在");
        server.on("/sf/refundQuery", refundQuery);
        server.on("/hisPay/refundQuery", refundQuery);
    }

    private static String payRes(String code, String msg) {
        return "<Response><resultCode>" + code + "</resultCode><resultMsg>" + msg + "</resultMsg></Response>";
    }

    /** Checks the request's MsgSignature and decrypts its Encrypt (WXBizMsgCrypt with the shared settings). */
    private static String open(StubExchange ex) throws Exception {
        Map<String, String> xml = tags(ex.text());
        String encrypt = xml.get("Encrypt");
        // Only the signature is checked here. WXBizMsgCrypt's decryption also compares the appId
        // that follows the message with its own and throws when they differ. This method never
        // reads those trailing bytes, so a message sealed for any appId opens.
        if (!sha1(token(ex), xml.get("TimeStamp"), xml.get("Nonce"), encrypt).equals(xml.get("MsgSignature"))) {
            throw new SecurityException("签名验证错误");
        }
        byte[] plain = aes(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypt));
        // The last byte is taken as the pad length just as it is. WXBizMsgCrypt's PKCS7 decoder
        // treats a value below 1 or above 32 as no padding.
        ByteBuffer buffer = ByteBuffer.wrap(plain, 0, plain.length - plain[plain.length - 1]);
        buffer.position(16);
        byte[] msg = new byte[buffer.getInt()];
        buffer.get(msg);
        return new String(msg, StandardCharsets.UTF_8);
    }

    /** Encrypts and signs an answer the way the program's WXBizMsgCrypt reads it. */
    private static String seal(StubExchange ex, String reply) throws Exception {
        byte[] text = reply.getBytes(StandardCharsets.UTF_8);
        byte[] appId = DATA.getJSONObject("crypto").getString("appId").getBytes(StandardCharsets.UTF_8);
        int length = 20 + text.length + appId.length;
        int pad = 32 - length % 32;
        ByteBuffer buffer = ByteBuffer.allocate(length + pad);
        // WXBizMsgCrypt puts 16 random characters in front of each message. This code always uses
        // the same 16, and with the fixed key and IV, sealing the same reply twice gives the same
        // Encrypt text.
        buffer.put("stubrandom123456".getBytes(StandardCharsets.UTF_8)).putInt(text.length).put(text).put(appId);
        while (buffer.hasRemaining()) {
            buffer.put((byte) pad);
        }
        String encrypt = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE).doFinal(buffer.array()));
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String nonce = String.valueOf(SEQ.incrementAndGet() % 1_000_000);
        return "<xml><Encrypt><![CDATA[" + encrypt + "]]></Encrypt><MsgSignature><![CDATA[" + sha1(token(ex), timeStamp, nonce, encrypt)
                + "]]></MsgSignature><TimeStamp>" + timeStamp + "</TimeStamp><Nonce><![CDATA[" + nonce + "]]></Nonce></xml>";
    }

    /** The program's token setting is the SF token URL on this server. */
    private static String token(StubExchange ex) {
        return "http://" + ex.header("Host") + "/sf/token";
    }

    private static Cipher aes(int mode) throws Exception {
        byte[] key = Base64.getDecoder().decode(DATA.getJSONObject("crypto").getString("encodingAesKey") + "=");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
        return cipher;
    }

    private static String sha1(String... parts) throws Exception {
        Arrays.sort(parts);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(String.join("", parts).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> tags(String xml) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = TAG.matcher(xml);
        while (m.find()) {
            map.put(m.group(1), m.group(2));
        }
        return map;
    }

    // ---------------------------------------------------------------- WeChat pay of the front machine

    private static void wxpay(StubServer server) {
        server.on("/hisfront/wxpay/handlePay", ex -> {
            JSONObject request = JSON.parseObject(ex.json().getString("body"));
            JSONObject biz = request.getJSONObject("bizContent");
            JSONObject amount = biz == null ? null : biz.getJSONObject("amount");
            if (biz == null || blank(biz.getString("outTradeNo")) || amount == null || amount.getIntValue("total") <= 0
                    || blank(request.getString("merchantCode"))) {
                return StubData.gatewayFail(ex, "订单号或金额为空");
            }
            JSONObject old = WXPAY.get(biz.getString("outTradeNo"));
            if (old != null && old.getIntValue("orderStatus") == 20) {
                return StubData.gatewayFail(ex, "订单已支付");
            }
            JSONObject order = new JSONObject(true);
            order.put("outTradeNo", biz.getString("outTradeNo"));
            order.put("transactionNo", "WX" + SEQ.incrementAndGet());
            order.put("channelTransactionId", "4200" + SEQ.incrementAndGet());
            order.put("merchantCode", request.getString("merchantCode"));
            order.put("applyId", request.getString("applyId"));
            order.put("channelCode", request.getString("paymentChannel"));
            order.put("subject", biz.getString("subject"));
            order.put("businessType", biz.getInteger("businessType"));
            order.put("amount", Map.of("total", amount.getIntValue("total"), "currency", "CNY"));
            order.put("payer", biz.get("payer"));
            order.put("orderStatus", 10);
            WXPAY.put(order.getString("outTradeNo"), order);
            JSONObject data = new JSONObject(true);
            data.put("outTradeNo", order.getString("outTradeNo"));
            data.put("transactionNo", order.getString("transactionNo"));
            data.put("payUrl", "http://" + ex.header("Host") + "/hisfront/wxpay/cashier?outTradeNo=" + order.getString("outTradeNo"));
            return StubData.gateway(ex, data);
        });
        // the pay page shows the order as it stands (the payer pays in WeChat, not here)
        server.on("/hisfront/wxpay/cashier", ex -> shown(ex, WXPAY.get(ex.param("outTradeNo"))));
        server.on("/hisfront/wxpay/getPayOrderStatus", ex -> {
            JSONObject request = ex.json();
            JSONObject order = WXPAY.get(request.getString("outTradeNo"));
            if (order == null || !order.getString("merchantCode").equals(request.getString("merchantCode"))) {
                return StubData.gatewayFail(ex, "订单不存在");
            }
            return StubData.gateway(ex, order);
        });
    }

    // ---------------------------------------------------------------- Alipay open gateway

    private static void alipay(StubServer server) {
        // The Alipay gateway verifies each request's sign against the app's public key and checks
        // its app_id. This route reads only method, charset, grant_type, code, refresh_token and
        // biz_content, so an unsigned or wrongly signed request is answered like any other.
        server.on("/alipay/gateway.do", ex -> {
            String method = String.valueOf(ex.param("method"));
            Charset charset = Charset.forName(ex.param("charset") == null ? "UTF-8" : ex.param("charset"));
            String root = method.replace('.', '_') + "_response";
            JSONObject node = new JSONObject(true);
            if ("alipay.system.oauth.token".equals(method)) {
                String userId = "refresh_token".equals(ex.param("grant_type")) ? ALI_REFRESH.remove(String.valueOf(ex.param("refresh_token")))
                        : DATA.getJSONObject("alipay").getJSONObject("authCodes").getString(String.valueOf(ex.param("code")));
                if (userId == null) {
                    return signed(ex, charset, "error_response", aliError("isv.code-invalid", "授权码code无效"));
                }
                DATA.getJSONObject("alipay").getJSONObject("authCodes").remove(ex.param("code"));
                String refresh = "authbseB" + SEQ.incrementAndGet();
                ALI_REFRESH.put(refresh, userId);
                node.put("access_token", "authusrB" + SEQ.incrementAndGet());
                node.put("alipay_user_id", userId);
                node.put("expires_in", 1296000);
                node.put("re_expires_in", 2592000);
                node.put("refresh_token", refresh);
                node.put("user_id", userId);
            } else if ("alipay.data.dataservice.bill.downloadurl.query".equals(method)) {
                String date = JSON.parseObject(ex.param("biz_content")).getString("bill_date");
                if (aliTrades(date).isEmpty()) {
                    return signed(ex, charset, root, aliError("isp.bill_not_exist", "账单不存在"));
                }
                node.put("bill_download_url", "http://" + ex.header("Host") + "/alipay/bill?date=" + date);
            } else {
                return signed(ex, charset, "error_response", aliError("isv.invalid-method", "不存在的方法名"));
            }
            JSONObject ok = new JSONObject(true);
            ok.put("code", "10000");
            ok.put("msg", "Success");
            ok.putAll(node);
            return signed(ex, charset, root, ok);
        });
        // the bill: a zip holding the GBK detail CSV (25 columns, header row first)
        server.on("/alipay/bill", ex -> {
            String date = ex.param("date");
            StringBuilder csv = new StringBuilder("#支付宝业务明细查询\n支付宝交易号,商户订单号,业务类型,商品名称,创建时间,完成时间,门店编号,门店名称,操作员,终端号,"
                    + "对方账户,订单金额（元）,商家实收（元）,支付宝红包（元）,集分宝（元）,支付宝优惠（元）,商家优惠（元）,券核销金额（元）,券名称,"
                    + "商家红包消费金额（元）,卡消费金额（元）,退款批次号/请求号,服务费（元）,分润（元）,备注\n");
            for (JSONObject t : aliTrades(date)) {
                String[] row = new String[25];
                Arrays.fill(row, "");
                row[0] = t.getString("tradeNo");
                row[1] = t.getString("outTradeNo");
                row[2] = t.getString("type");
                row[3] = "门诊缴费";
                // Every trade of the day gets the same creation and completion times, 10:00:00 and
                // 10:00:05. Alipay's bill lists the actual times of each trade.
                row[4] = date + " 10:00:00";
                row[5] = date + " 10:00:05";
                row[11] = t.getString("amount");
                row[12] = t.getString("amount");
                // The service fee is a fixed 0.6% of the amount with its sign reversed, rounded
                // half up: 100.00 gives -0.60 and a refund row of -50.00 gives 0.30. Alipay's bill
                // shows the fee at the merchant's own contracted rate.
                row[22] = new BigDecimal(t.getString("amount")).multiply(new BigDecimal("-0.006")).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                row[24] = t.getString("outTradeNo");
                csv.append(String.join(",", row)).append('\n');
            }
            csv.append("#业务明细列表结束\n");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes, Charset.forName("GBK"))) {
                // The zip holds the detail CSV alone, under a fixed account prefix. A bill zip
                // from Alipay also carries a summary CSV, and its file names begin with the
                // merchant's own account.
                zip.putNextEntry(new ZipEntry("20880000_" + date.replace("-", "") + "_业务明细.csv"));
                zip.write(csv.toString().getBytes("GBK"));
                zip.closeEntry();
            }
            ex.contentType = "application/zip";
            return bytes.toByteArray();
        });
    }

    private static java.util.List<JSONObject> aliTrades(String date) {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (Object t : DATA.getJSONObject("alipay").getJSONArray("trades")) {
            if (((JSONObject) t).getString("date").equals(date)) {
                list.add((JSONObject) t);
            }
        }
        return list;
    }

    private static JSONObject aliError(String subCode, String subMsg) {
        JSONObject error = new JSONObject(true);
        error.put("code", "40004");
        error.put("msg", "Business Failed");
        error.put("sub_code", subCode);
        error.put("sub_msg", subMsg);
        return error;
    }

    /** {"root":{...},"sign":"..."}: SHA256withRSA of the root node's text with the gateway's private key. */
    private static byte[] signed(StubExchange ex, Charset charset, String root, JSONObject node) throws Exception {
        String content = node.toJSONString();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getDecoder().decode(DATA.getJSONObject("alipay").getString("gatewayPrivateKey")))));
        signature.update(content.getBytes(charset));
        ex.contentType = "application/json;charset=" + charset.name();
        return ("{\"" + root + "\":" + content + ",\"sign\":\"" + Base64.getEncoder().encodeToString(signature.sign()) + "\"}").getBytes(charset);
    }

    // ---------------------------------------------------------------- medicare middle platform

    private static void medicare(StubServer server) {
        server.on("/medicare/cz/medicalBusiness/moveUploadInfo", ex -> {
            JSONObject request = ex.json();
            JSONObject insured = insured(request.getString("idNo"));
            JSONArray details = request.getJSONArray("feedetailList");
            if (insured == null || blank(request.getString("medOrgOrd")) || blank(request.getString("payAuthNo"))) {
                return result("0", "未查询到参保信息或未授权", null);
            }
            JSONArray results = new JSONArray();
            JSONArray uploads = new JSONArray();
            BigDecimal sum = BigDecimal.ZERO;
            for (Object item : details == null ? new JSONArray() : details) {
                JSONObject d = (JSONObject) item;
                String fee = first(d, "detItemFeeSumamt", "det_item_fee_sumamt", "0");
                sum = sum.add(new BigDecimal(fee));
                String sn = first(d, "feedetlSn", "feedetl_sn", String.valueOf(SEQ.incrementAndGet()));
                results.add(Map.of("feedetl_sn", sn, "det_item_fee_sumamt", fee, "cnt", first(d, "cnt", "cnt", "1"), "pric", first(d, "pric", "pric", fee)));
                uploads.add(Map.of("feedetlSn", sn, "detItemFeeSumamt", fee, "cnt", first(d, "cnt", "cnt", "1"), "pric", first(d, "pric", "pric", fee)));
            }
            if (sum.signum() == 0 && !blank(request.getString("medfeeSumamt"))) {
                sum = new BigDecimal(request.getString("medfeeSumamt"));
            }
            JSONObject order = new JSONObject();
            order.put("payOrdId", "ORD" + SEQ.incrementAndGet());
            order.put("payToken", "TK" + SEQ.incrementAndGet());
            order.put("medOrgOrd", request.getString("medOrgOrd"));
            order.put("mdtrtId", blank(request.getString("mdtrtId")) ? "MD" + SEQ.incrementAndGet() : request.getString("mdtrtId"));
            order.put("psnNo", insured.getString("psnNo"));
            order.put("psnName", request.getString("userName"));
            order.put("fee", sum.setScale(2, BigDecimal.ROUND_HALF_UP));
            order.put("fundRate", insured.getString("fundRate"));
            order.put("state", "UPLOADED");
            MEDICARE.put(order.getString("payOrdId"), order);
            JSONObject register = new JSONObject();
            register.put("mdtrtId", order.getString("mdtrtId"));
            register.put("iptOtpNo", request.getString("iptOtpNo"));
            register.put("psnNo", order.getString("psnNo"));
            JSONObject ext = new JSONObject();
            ext.put("register", register);
            ext.put("result", results);
            ext.put("upload", uploads);
            JSONObject data = new JSONObject(true);
            data.put("payOrdId", order.getString("payOrdId"));
            data.put("payToken", order.getString("payToken"));
            data.put("extData", ext.toJSONString());
            return result("1", "成功", move(data));
        });
        server.on("/medicare/cz/medicalBusiness/createPayMedicalOrder", ex -> {
            JSONObject request = ex.json();
            JSONObject order = MEDICARE.get(request.getString("payOrdId"));
            if (order == null || !order.getString("payToken").equals(request.getString("payToken")) || !"UPLOADED".equals(order.getString("state"))) {
                return result("0", "支付订单不存在或状态不符", null);
            }
            // pre-settled for the hospital's charge batch: the split is worked out, the fund part is paid once the payer pays
            order.put("state", "PRESETTLED");
            order.put("chrgBchno", request.getString("chrgBchno"));
            split(order);
            JSONObject data = new JSONObject(true);
            data.put("feeSumamt", order.getString("fee"));
            data.put("extData", settlementExt(order));
            return result("1", "成功", move(data));
        });
        server.on("/medicare/cz/medicalBusiness/queryMedicalSettlementOrder", ex -> {
            JSONObject order = MEDICARE.get(ex.json().getString("payOrdId"));
            if (order == null) {
                return result("0", "支付订单不存在", null);
            }
            JSONObject data = new JSONObject(true);
            data.put("payOrdId", order.getString("payOrdId"));
            data.put("medOrgOrd", order.getString("medOrgOrd"));
            data.put("feeSumamt", order.getString("fee"));
            data.put("fundPay", order.getString("fundPay"));
            data.put("psnAcctPay", "0.00");
            data.put("ownPayAmt", order.getString("ownPay"));
            data.put("setlType", "2");
            data.put("extData", "SETTLED".equals(order.getString("state")) ? settlementExt(order) : "");
            return result("1", "成功", move(data));
        });
        server.on("/medicare/cz/medicalBusiness/medicalRevokeorder", ex -> {
            JSONObject order = MEDICARE.get(ex.json().getString("payOrdId"));
            if (order == null || !"UPLOADED".equals(order.getString("state")) && !"PRESETTLED".equals(order.getString("state"))) {
                return result("0", "费用明细撤销失败", null);
            }
            order.put("state", "REVOKED");
            return result("1", "撤销成功", move(Map.of("payOrdId", order.getString("payOrdId"))));
        });
        server.on("/medicare/cz/medicalBusiness/refundOrder", ex -> {
            JSONObject order = MEDICARE.get(ex.json().getString("payOrdId"));
            if (order == null || !"SETTLED".equals(order.getString("state"))) {
                return result("0", "订单未结算，无法退款", null);
            }
            order.put("state", "REFUNDED");
            JSONObject data = new JSONObject(true);
            data.put("payOrdId", order.getString("payOrdId"));
            data.put("refStatus", "SUCC");
            data.put("totlRefdAmt", order.getString("fee"));
            return result("1", "退款成功", move(data));
        });
        server.on("/medicare/tencent/tencentCreateOrder", ex -> {
            JSONObject request = ex.json();
            String no = request.getString("hosp_out_trade_no");
            if (blank(no) || blank(request.getString("openid")) || TENCENT.containsKey(no)) {
                return result("0", "订单号重复或用户标识为空", null);
            }
            JSONObject order = new JSONObject(true);
            order.put("hosp_out_trade_no", no);
            order.put("med_trans_id", "MT" + SEQ.incrementAndGet());
            order.put("total_fee", request.getString("total_fee"));
            order.put("cash_fee", request.getString("cash_fee"));
            order.put("insurance_fee", request.getString("insurance_fee"));
            order.put("date", LocalDate.now().toString());
            order.put("openid", request.getString("openid"));
            order.put("organCode", request.getString("organCode"));
            order.put("serial_no", request.getString("serial_no"));
            order.put("bill_no", request.getString("bill_no"));
            order.put("notify_url", request.getString("notify_url"));
            TENCENT.put(no, order);
            JSONObject body = new JSONObject(true);
            body.put("return_code", "SUCCESS");
            body.put("return_msg", "OK");
            body.put("med_trans_id", order.getString("med_trans_id"));
            body.put("pay_url", "http://" + ex.header("Host") + "/medicare/tencent/cashier?id=" + order.getString("med_trans_id"));
            body.put("pay_appid", "wx0000000000000000");
            return result("1", "成功", body);
        });
        // the pay page shows the order as it stands (the payer pays in WeChat, and the platform then posts its XML notice to notify_url)
        server.on("/medicare/tencent/cashier", ex -> shown(ex, tencentOrder(ex.param("id"))));
        server.on("/medicare/tencent/tencentRefund", ex -> {
            JSONObject request = ex.json();
            JSONObject order = TENCENT.get(request.getString("hosp_out_trade_no"));
            if (order == null || order.containsKey("refundId")) {
                return result("0", "订单不存在或已退款", null);
            }
            order.put("refundId", "MR" + SEQ.incrementAndGet());
            JSONObject body = new JSONObject(true);
            body.put("return_code", "SUCCESS");
            body.put("result_code", "SUCCESS");
            body.put("total_fee", order.getString("total_fee"));
            body.put("cash_refund_fee", order.getString("cash_fee"));
            body.put("insurance_refund_fee", order.getString("insurance_fee"));
            body.put("med_refund_id", order.getString("refundId"));
            body.put("cash_refund_id", "CR" + SEQ.incrementAndGet());
            body.put("insurance_refund_id", "IR" + SEQ.incrementAndGet());
            return result("1", "成功", body);
        });
        server.on("/medicare/tencent/tencentBillDownLoad", ex -> {
            String date = ex.json().getString("bill_date");
            String organ = ex.json().getString("organCode");
            JSONObject body = new JSONObject(true);
            boolean any = date != null && TENCENT.values().stream().anyMatch(o -> o.getString("date").equals(normalDate(date))
                    && Objects.equals(o.getString("organCode"), organ));
            body.put("return_code", any ? "SUCCESS" : "FAIL");
            body.put("return_msg", any ? "OK" : "No Bill Exist");
            if (any) {
                body.put("download_url", "http://" + ex.header("Host") + "/medicare/tencent/bill?date=" + normalDate(date) + "&organCode=" + organ);
            }
            return result("1", "成功", body);
        });
        server.on("/medicare/tencent/bill", ex -> {
            StringBuilder csv = new StringBuilder("交易时间,商户号,微信订单号,商户订单号,用户标识,交易类型,交易状态,总金额,医保支付金额\n");
            TENCENT.values().stream().filter(o -> o.getString("date").equals(ex.param("date"))
                    && Objects.equals(o.getString("organCode"), ex.param("organCode"))).forEach(o -> csv
                    .append(o.getString("date")).append(" 10:00:00,").append("MCH12,").append(o.getString("med_trans_id")).append(',')
                    .append(o.getString("hosp_out_trade_no")).append(',').append(o.getString("openid")).append(",JSAPI,")
                    .append(o.containsKey("refundId") ? "REFUND" : "SUCCESS").append(',').append(o.getString("total_fee")).append(',')
                    .append(o.getString("insurance_fee")).append('\n'));
            ex.contentType = "text/csv;charset=UTF-8";
            return csv.toString().getBytes(StandardCharsets.UTF_8);
        });
        server.on("/medicare/ali/alipayTradeAppPay", ex -> {
            JSONObject request = ex.json();
            String no = request.getString("out_trade_no");
            if (blank(no) || blank(request.getString("total_amount")) || ALI_ORDERS.containsKey(no)) {
                return result("0", "订单号重复或金额为空", null);
            }
            JSONObject order = new JSONObject();
            order.put("tradeNo", "2024" + SEQ.incrementAndGet());
            order.put("outTradeNo", no);
            order.put("amount", request.getString("total_amount"));
            // unpaid until the payer pays in Alipay; the platform then posts its signed form notice to notifyUrl
            order.put("notifyUrl", request.getString("notifyUrl"));
            ALI_ORDERS.put(no, order);
            // An Alipay app client would not take this order string. alipay.trade.app.pay needs
            // charset, sign_type, timestamp and version as well, and an RSA signature over all the
            // parameters, not an MD5 of the order number.
            return result("1", "成功", "app_id=2021000000000001&biz_content=" + JSON.toJSONString(Map.of("out_trade_no", no,
                    "total_amount", order.getString("amount"))) + "&method=alipay.trade.app.pay&sign=" + md5(no));
        });
        server.on("/medicare/ali/refuntAliPayOrder", ex -> {
            JSONObject request = ex.json();
            String no = request.getString("out_trade_no");
            JSONObject order = ALI_ORDERS.get(no);
            if (order == null) {
                JSONObject trade = DATA.getJSONObject("alipay").getJSONArray("trades").stream().map(t -> (JSONObject) t)
                        .filter(t -> t.getString("outTradeNo").equals(no) && "交易".equals(t.getString("type"))).findFirst().orElse(null);
                if (trade != null) {
                    order = new JSONObject();
                    order.put("tradeNo", trade.getString("tradeNo"));
                    order.put("outTradeNo", no);
                    order.put("amount", trade.getString("amount"));
                    ALI_ORDERS.put(no, order);
                }
            }
            BigDecimal refund = new BigDecimal(blank(request.getString("refund_amount")) ? "0" : request.getString("refund_amount"));
            if (order == null || refund.signum() <= 0
                    || order.getBigDecimal("refunded") != null && order.getBigDecimal("refunded").add(refund).compareTo(order.getBigDecimal("amount")) > 0
                    || refund.compareTo(order.getBigDecimal("amount")) > 0) {
                return result("0", "交易不存在或退款金额超限", null);
            }
            order.put("refunded", refund.add(order.getBigDecimal("refunded") == null ? BigDecimal.ZERO : order.getBigDecimal("refunded")));
            JSONObject row = new JSONObject();
            row.put("tradeNo", order.getString("tradeNo"));
            row.put("outTradeNo", no);
            row.put("type", "退款");
            row.put("amount", refund.negate().toPlainString());
            row.put("date", LocalDate.now().toString());
            DATA.getJSONObject("alipay").getJSONArray("trades").add(row);
            JSONObject body = new JSONObject(true);
            body.put("tradeNo", order.getString("tradeNo"));
            body.put("outTradeNo", no);
            body.put("outRequestNo", request.getString("out_request_no"));
            body.put("refundAmount", refund.toPlainString());
            body.put("refundStatus", "REFUND_SUCCESS");
            return result("1", "成功", body);
        });
    }

    /** The medicare platform's order (its state and the HIS receipt), as the platform and HIS keep it. */
    static JSONObject medicareOrder(String payOrdId) {
        return MEDICARE.get(payOrdId);
    }

    /** The medicare platform's order pre-settled for the hospital's charge batch chrgBchno and not revoked, or null. */
    static JSONObject medicareOrderOfCharge(String chrgBchno) {
        return MEDICARE.values().stream().filter(o -> Objects.equals(o.getString("chrgBchno"), chrgBchno) && !"REVOKED".equals(o.getString("state")))
                .findFirst().orElse(null);
    }

    /** The medicare platform's WeChat insurance order of med_trans_id, or null. */
    static JSONObject tencentOrder(String medTransId) {
        return TENCENT.values().stream().filter(o -> o.getString("med_trans_id").equals(medTransId)).findFirst().orElse(null);
    }

    /** The medicare platform's Alipay insurance order of out_trade_no, or null. */
    static JSONObject alipayInsuranceOrder(String outTradeNo) {
        return ALI_ORDERS.get(outTradeNo);
    }

    /** ICBC's order of out_trade_no, or null. */
    static JSONObject icbcOrder(String outTradeNo) {
        return ICBC.get(outTradeNo);
    }

    /** The SF / CD bank cashier's order of OutTradeNo, or null. */
    static JSONObject cashierOrder(String outTradeNo) {
        return CASHIER.get(outTradeNo);
    }

    /** The front machine's WeChat pay order of outTradeNo, or null. */
    static JSONObject wxpayOrder(String outTradeNo) {
        return WXPAY.get(outTradeNo);
    }

    private static JSONObject insured(String idNo) {
        JSONObject patient = StubData.find(StubData.HIS, "patients", "idNo", idNo);
        return patient == null ? null : DATA.getJSONObject("insurance").getJSONObject(patient.getString("cardNo"));
    }

    private static void split(JSONObject order) {
        BigDecimal fee = order.getBigDecimal("fee");
        BigDecimal fund = fee.multiply(new BigDecimal(order.getString("fundRate"))).setScale(2, BigDecimal.ROUND_HALF_UP);
        order.put("fundPay", fund.toPlainString());
        order.put("ownPay", fee.subtract(fund).toPlainString());
    }

    private static String settlementExt(JSONObject order) {
        JSONObject setl = new JSONObject(true);
        setl.put("mdtrt_id", order.getString("mdtrtId"));
        setl.put("psn_no", order.getString("psnNo"));
        setl.put("psn_name", order.getString("psnName"));
        setl.put("medfee_sumamt", order.getString("fee"));
        setl.put("fund_pay_sumamt", order.getString("fundPay"));
        setl.put("hifp_pay", order.getString("fundPay"));
        setl.put("psn_cash_pay", order.getString("ownPay"));
        setl.put("acct_pay", "0.00");
        setl.put("insutype", "310");
        setl.put("clr_type", "11");
        setl.put("clr_way", "1");
        setl.put("clr_optins", "620900");
        JSONObject ext = new JSONObject(true);
        ext.put("preSetl", setl);
        ext.putAll(setl);
        ext.put("setlinfo", setl);
        ext.put("setldetail", new JSONArray().fluentAdd(Map.of("fund_pay_type", "310100", "fund_pay_type_name", "职工基本医疗保险统筹基金",
                "fund_payamt", order.getString("fundPay"), "inscp_scp_amt", order.getString("fee"))));
        ext.put("payChnlInfo", Map.of("payChnlId", "01", "payChnlName", "医保移动支付"));
        ext.put("acctFlag", "1");
        return JSON.toJSONString(ext, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static JSONObject move(Object data) {
        JSONObject body = new JSONObject(true);
        body.put("appId", "MEDICARE-APP");
        body.put("data", data);
        return body;
    }

    private static JSONObject result(String code, String message, Object body) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("message", message);
        answer.put("body", body);
        return answer;
    }

    // ---------------------------------------------------------------- HIS card account and health card

    private static void hisCard(StubServer server) {
        server.on("/his-api/medicalCard/queryAccountInfo", ex -> {
            JSONObject account = DATA.getJSONObject("accounts").getJSONObject(ex.requestBody().getString("cardNo"));
            return account == null ? StubData.gatewayFail(ex, "未开通院内账户")
                    : StubData.gateway(ex, Map.of("accountNo", account.getString("accountNo"), "vacancy", account.getString("balance")));
        });
        server.on("/his-api/medicalCard/rechargeRecord", ex -> {
            JSONObject body = ex.requestBody();
            JSONObject account = DATA.getJSONObject("accounts").getJSONObject(body.getString("cardNo"));
            if (account == null) {
                return StubData.gatewayFail(ex, "未开通院内账户");
            }
            JSONArray list = new JSONArray();
            for (Object r : account.getJSONArray("records")) {
                String day = ((JSONObject) r).getString("rechargeTime").substring(0, 10);
                if ((blank(body.getString("startDate")) || day.compareTo(normalDate(body.getString("startDate"))) >= 0)
                        && (blank(body.getString("endDate")) || day.compareTo(normalDate(body.getString("endDate"))) <= 0)) {
                    list.add(r);
                }
            }
            return StubData.gateway(ex, Map.of("rechargeRecordItemResVoList", list));
        });
        server.on("/his-api/medicalCard/recharge", ex -> {
            JSONObject body = ex.requestBody();
            JSONObject account = DATA.getJSONObject("accounts").getJSONObject(body.getString("cardNO"));
            if (account == null || blank(body.getString("cost")) || blank(body.getString("orderNO"))) {
                return StubData.gatewayFail(ex, "未开通院内账户或金额为空");
            }
            boolean again = account.getJSONArray("records").stream().anyMatch(r -> body.getString("orderNO").equals(((JSONObject) r).getString("orderNO")));
            if (again) {
                return StubData.gatewayFail(ex, "该订单已充值");
            }
            account.put("balance", new BigDecimal(account.getString("balance")).add(new BigDecimal(body.getString("cost"))).toPlainString());
            JSONObject record = new JSONObject(true);
            record.put("rechargeTime", LocalDateTime.now().format(FULL));
            record.put("amount", body.getString("cost"));
            record.put("orderNO", body.getString("orderNO"));
            account.getJSONArray("records").add(record);
            return StubData.gateway(ex, Map.of("accountNo", account.getString("accountNo"), "vacancy", account.getString("balance")));
        });
        server.on("/his-front/medicalCard/getActiveQrCode", ex -> {
            JSONObject body = ex.requestBody();
            // the credential is looked up as a resident ID card number (credType 01), the only type HIS keeps
            JSONObject patient = "01".equals(body.getString("credType")) ? StubData.find(StubData.HIS, "patients", "idNo", body.getString("credNo")) : null;
            if (patient == null || !patient.getString("name").equals(body.getString("name"))) {
                return StubData.frontFail(ex, "未查询到电子健康卡");
            }
            JSONObject card = new JSONObject(true);
            card.put("name", patient.getString("name"));
            card.put("healthCardId", "HC" + patient.getString("patientId"));
            card.put("qrCodeText", "HC" + patient.getString("patientId") + ":" + md5(patient.getString("idNo") + System.currentTimeMillis() / 60000));
            return StubData.front(ex, card);
        });
    }

    // ---------------------------------------------------------------- HIS insurance settlement (outpatient)

    private static void hisInsurance(StubServer server) {
        // The HIS API service's insurance registration of a locked registration: the fund of the insured (idNo) pays its rate
        // of the fee, the card's hospital account the rest; an account short of it answers errCode -2, "message|sum|message".
        // The password comes encrypted with the hospital's private key: one that its public key does not open is refused.
        server.on("/his-api/appoint/healthRegistered", ex -> {
            JSONObject body = ex.requestBody();
            try {
                new RSA(null, DATA.getJSONObject("crypto").getString("hospitalPublicKey")).decryptStr(body.getString("pwd"), KeyType.PublicKey);
            } catch (RuntimeException e) {
                return StubData.gatewayFail(ex, "医保密码错误");
            }
            JSONObject insured = insured(body.getString("idNo"));
            JSONObject reg = AppointmentRoutes.registration(body, "locked,booked");
            JSONObject account = DATA.getJSONObject("accounts").getJSONObject(body.getString("cardNo"));
            if (insured == null || reg == null || account == null) {
                return StubData.gatewayFail(ex, insured == null ? "非医保参保人员" : reg == null ? "未找到待缴费的挂号" : "未开通院内账户");
            }
            BigDecimal fee = new BigDecimal(reg.getString("fee"));
            BigDecimal own = fee.subtract(fee.multiply(new BigDecimal(insured.getString("fundRate"))).setScale(2, BigDecimal.ROUND_HALF_UP));
            BigDecimal balance = new BigDecimal(account.getString("balance"));
            if (balance.compareTo(own) < 0) {
                String sum = own.subtract(balance).toPlainString();
                return StubData.gatewayFail(ex, "院内账户余额不足|" + sum + "|请补缴" + sum + "元").fluentPut("errCode", "-2");
            }
            account.put("balance", balance.subtract(own).toPlainString());
            return AppointmentRoutes.viaApi(ex, AppointmentRoutes.pay(ex, body));
        });
        server.on("/his-front/outpatientPayment/orderStatusInquiry", ex -> {
            JSONObject patient = StubData.patient(ex.requestBody().getString("patientId"));
            JSONObject insured = patient == null ? null : DATA.getJSONObject("insurance").getJSONObject(patient.getString("cardNo"));
            return insured == null ? StubData.frontFail(ex, "患者不存在") : StubData.front(ex, Map.of("insurCheckState", insured.getString("insurCheckState")));
        });
        server.on("/his-front/outpatientPayment/hisDetailsUpload", ex -> {
            JSONObject order = MEDICARE.get(ex.requestBody().getString("payOrdId"));
            if (order == null) {
                return StubData.frontFail(ex, "医保支付订单不存在");
            }
            order.put("hisUploaded", true);
            return StubData.front(ex, Map.of("payOrdId", order.getString("payOrdId"), "mdtrtId", order.getString("mdtrtId")));
        });
        server.on("/his-front/outpatientPayment/zhYbGetSettleInfo", ex -> {
            JSONObject order = MEDICARE.get(ex.requestBody().getString("payOrdId"));
            boolean ok = order != null && "SETTLED".equals(order.getString("state"));
            if (ok) {
                order.put("hisReceipt", "R" + SEQ.incrementAndGet());
            }
            return StubData.front(ex, Map.of("code", ok ? "0" : "-1", "receiptId", ok ? order.getString("hisReceipt") : ""));
        });
        server.on("/his-front/outpatientPayment/ybComfirmPayReal", ex -> {
            String mdtrtId = ex.requestBody().getString("mdtrtId");
            JSONObject order = MEDICARE.values().stream().filter(o -> o.getString("mdtrtId").equals(mdtrtId)).findFirst().orElse(null);
            if (order == null || !order.getBooleanValue("hisUploaded")) {
                return StubData.frontFail(ex, "明细未上传");
            }
            order.put("hisReceipt", "R" + SEQ.incrementAndGet());
            // HIS keeps the insurance settlement of its bill (medOrgOrd: the HIS serial of the ledger)
            ((JSONObject) StubData.HIS.computeIfAbsent("ybSettlements", k -> new JSONObject())).put(order.getString("payOrdId"), new JSONObject(true)
                    .fluentPut("medOrgOrd", ex.requestBody().getString("medOrgOrd")).fluentPut("feeSumamt", ex.requestBody().getString("feeSumamt"))
                    .fluentPut("receiptId", order.getString("hisReceipt")));
            return StubData.front(ex, Map.of("receiptId", order.getString("hisReceipt")));
        });
    }

    // ---------------------------------------------------------------- invoices and price disclosure

    private static void invoices(StubServer server) {
        server.on("/hisfront/invoice/list", ex -> {
            String cardNo = ex.requestBody().getString("cardNo");
            JSONArray invoices = DATA.getJSONObject("invoices").getJSONArray(cardNo);
            if (invoices == null) {
                return StubData.frontFail(ex, "未查询到发票");
            }
            JSONArray items = new JSONArray();
            for (Object o : invoices) {
                JSONObject inv = (JSONObject) o;
                BigDecimal sum = BigDecimal.ZERO;
                for (Object i : inv.getJSONArray("items")) {
                    sum = sum.add(lineSum((JSONObject) i));
                }
                JSONObject item = new JSONObject(true);
                item.put("invoiceNo", inv.getString("invoiceNo"));
                item.put("invoiceDate", inv.getString("invoiceDate"));
                item.put("amount", sum.toPlainString());
                item.put("invoiceUrl", "http://" + ex.header("Host") + "/hisfront/invoice/pdf?no=" + inv.getString("invoiceNo"));
                items.add(item);
            }
            JSONObject patient = StubData.patient(cardNo);
            JSONObject body = new JSONObject(true);
            body.put("cardNo", cardNo);
            body.put("patientName", patient == null ? null : patient.getString("name"));
            body.put("items", items);
            return StubData.front(ex, body);
        });
        server.on("/hisfront/invoice/details", ex -> {
            String cardNo = ex.requestBody().getString("cardNo");
            JSONArray invoices = DATA.getJSONObject("invoices").getJSONArray(cardNo);
            if (invoices == null) {
                return StubData.frontFail(ex, "未查询到发票");
            }
            JSONArray items = new JSONArray();
            for (Object o : invoices) {
                for (Object i : ((JSONObject) o).getJSONArray("items")) {
                    JSONObject line = new JSONObject(true);
                    line.put("invoiceNo", ((JSONObject) o).getString("invoiceNo"));
                    line.putAll((JSONObject) i);
                    line.put("sum", lineSum((JSONObject) i).toPlainString());
                    items.add(line);
                }
            }
            return StubData.front(ex, Map.of("cardNo", cardNo, "items", items));
        });
        server.on("/hisfront/price/disclosure", ex -> {
            JSONObject q = ex.requestBody();
            JSONArray hits = new JSONArray();
            for (Object o : DATA.getJSONArray("priceItems")) {
                JSONObject item = (JSONObject) o;
                if ((blank(q.getString("spellCode")) || item.getString("spellCode").startsWith(q.getString("spellCode").toUpperCase()))
                        && (q.getInteger("itemType") == null || q.getInteger("itemType").equals(item.getInteger("itemType")))
                        && (blank(q.getString("itemName")) || item.getString("itemName").contains(q.getString("itemName")))) {
                    hits.add(item);
                }
            }
            int size = q.getInteger("pageSize") == null ? 10 : Math.max(1, q.getIntValue("pageSize"));
            int from = Math.min(hits.size(), (Math.max(1, q.getIntValue("pageNum")) - 1) * size);
            return StubData.front(ex, Map.of("total", hits.size(), "items", hits.subList(from, Math.min(hits.size(), from + size))));
        });
    }

    private static BigDecimal lineSum(JSONObject item) {
        return new BigDecimal(item.getString("price")).multiply(new BigDecimal(item.getString("qty")));
    }

    // ---------------------------------------------------------------- insurance forwarding

    private static Object ybForward(StubExchange ex) {
        String code = ex.path.substring("/ybBusiness/sendTestYbRequest/".length());
        JSONObject request = ex.text().trim().startsWith("{") ? ex.json() : new JSONObject();
        JSONObject answer = new JSONObject(true);
        answer.put("inf_refmsgid", request.getString("msgid"));
        if (!code.equals(request.getString("infno"))) {
            answer.put("infcode", -1);
            answer.put("err_msg", "交易编号[" + code + "]与报文infno不一致");
            return answer;
        }
        answer.put("infcode", 0);
        answer.put("err_msg", null);
        answer.put("output", Map.of("infno", code, "input", request.get("input") == null ? new JSONObject() : request.get("input")));
        return answer;
    }

    // ---------------------------------------------------------------- helpers

    /** A pay page: the order as it stands, or 404. */
    private static Object shown(StubExchange ex, JSONObject order) {
        if (order == null) {
            ex.status = 404;
            return "订单不存在";
        }
        return order;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String first(JSONObject o, String a, String b, String fallback) {
        return o.getString(a) != null ? o.getString(a) : o.getString(b) != null ? o.getString(b) : fallback;
    }

    private static String normalDate(String date) {
        return date.length() == 8 ? date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6) : date.substring(0, 10);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
