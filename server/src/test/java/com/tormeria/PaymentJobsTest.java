/*
 * Exercises the payment routes over HTTP and checks their answers together with the database rows,
 * Redis entries and the shared HIS settlement map they leave behind. Most tests first set up an
 * order, by writing rows through jdbc, storing pay items in Redis under the order number, or
 * uploading and pre-settling insurance fees. They then place the payment, have the payer pay
 * through the inherited helpers, and check the notices, queued checks and refunds that follow.
 * Work that finishes off the request thread is waited for with await, which polls a condition.
 * Queue consumers are started by putting messages straight on their RabbitMQ queues. Tests that
 * book schedules at HIS cancel those bookings in finally blocks.
 */
package com.tormeria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.stubs.server.StubData;
import com.tormeria.wisdommedical.rabbitmq.RabbitMqConfig;
import com.tormeria.wisdommedical.util.RedisLock;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/** Pay-platform, medical-insurance, card and invoice jobs against the stand-in pay hosts. */
class PaymentJobsTest extends OrderFlows {

    /**
     * Puts messages straight onto the program's RabbitMQ queues, so a test can start a queued
     * order check, compensation or revoke itself and then wait for its effect.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * The Redis lock tested in the lock-ownership test; whether a lock is held is read back
     * through redis.hasKey on its key.
     */
    @Autowired
    private RedisLock redisLock;

    /**
     * Polls the condition every 200 ms for up to 100 tries, about 20 seconds, and stops as soon as
     * it holds. The final assertion evaluates the condition once more, so a condition that turns
     * true after the last sleep still passes. An exception thrown by the condition, such as a
     * query that finds no row yet, is not caught and ends the test at once.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(200);
        }
        assertTrue(done.getAsBoolean(), "not done in time");
    }

    /**
     * Reads one row as a map from column to value through JdbcTemplate.queryForMap, which throws
     * unless the query matches exactly one row. Every caller therefore relies on a single row per
     * key, for example one payment_history row per outtradeno.
     */
    private Map<String, Object> row(String sql, Object... args) {
        return jdbc.queryForMap(sql, args);
    }

    // ------------------------------------------------------------------ Alipay

    @Test
    void alipayOauthTokenIsVerifiedAndTheCodeIsUsedOnce() {
        // The first exchange of an auth code answers code "1" with the platform user id and an
        // access token.
        JSONObject token = get("/api/ali/v1/getOauthToken?userId=u-ali&authCode=auth-code-2");
        assertEquals("1", token.getString("code"), token.toJSONString());
        assertEquals("2088000000000002", token.getJSONObject("data").getString("userId"));
        assertNotNull(token.getJSONObject("data").getString("accessToken"));

        // Exchanging the same code a second time is refused, so a code is good for one exchange
        // only. The call without authCode fails the check for empty parameters before any exchange
        // is made.
        assertEquals("授权码code无效", get("/api/ali/v1/getOauthToken?userId=u-ali&authCode=auth-code-2").getString("msg"));
        assertEquals("userId或者authCode不可为空", get("/api/ali/v1/getOauthToken?userId=u-ali").getString("msg"));
    }

    @Test
    void alipayBillOfADayListsItsTradesAndRefunds() {
        // The bill date is yesterday in the server's local calendar. The test expects three rows
        // in a fixed order: the first is a 25.00 trade with a 0.15 fee, and the third is a refund.
        JSONObject bill = post("/api/v1/alipay/getAliPayBill", Map.of("billDate", LocalDate.now().minusDays(1).toString()));
        JSONArray rows = bill.getJSONArray("data");
        assertEquals(3, rows.size(), bill.toJSONString());
        assertEquals("ALI-SEED-1", rows.getJSONObject(0).getString("mchOrderId"));
        assertEquals("25.00", rows.getJSONObject(0).getString("totalFee"));
        assertEquals("0.15", rows.getJSONObject(0).getString("poundage"));
        assertEquals("REFUND", rows.getJSONObject(2).getString("tradeState"));

        // A day with no bill answers a message made of the date followed by 暂无账单, and no data.
        assertEquals("2020-01-01暂无账单", post("/api/v1/alipay/getAliPayBill", Map.of("billDate", "2020-01-01")).getString("msg"));
    }

    /**
     * Builds the pay-item JSON that the insurance pay routes read back from Redis under the order
     * number. It holds one 12.00 item in a single group, and the amount equals the item sum.
     * Map.of takes at most ten pairs, so admIds and the item list are added with put afterwards.
     */
    private String payItems(String outPatientId, String patientId) {
        JSONObject item = new JSONObject().fluentPutAll(Map.of("id", "I1004", "desc", "维生素C片", "itemType", "1", "qty", "1", "unit", "瓶",
                "price", "12.00", "sum", "12.00", "prescriptionNo", "1003"));
        JSONObject dto = new JSONObject().fluentPutAll(Map.of("outPatientId", outPatientId, "patientId", patientId, "cardNo", "C0001", "name", "王小明",
                "amount", "12.00", "admId", "A1002", "deptCode", "D01", "docName", "张医生", "docCode", "E001"));
        dto.put("admIds", List.of("A1002"));
        dto.put("payItemResVoList", List.of(Map.of("items", List.of(item))));
        return dto.toJSONString();
    }

    /**
     * Builds the request body shared by both insurance pay routes; only payChannel differs between
     * them. The amounts split as 12.00 = 4.80 own pay + 7.20 fund pay + 0.00 personal account, so
     * the own part is 40% of the total. The second group of fields goes in through putAll because
     * Map.of stops at ten pairs.
     */
    private static JSONObject ybPay(String outPatientId, String payChannel) {
        JSONObject req = new JSONObject().fluentPutAll(Map.of("outPatientId", outPatientId, "hospitalName", "示例医院", "idNo", "110101199001011237",
                "userId", "u1", "cardId", "1001", "channelCode", "USER_APPLETS", "payChannel", payChannel, "openId", "oX1", "organCode", "H0001"));
        req.putAll(Map.of("feeSumamt", "12.00", "ownPayAmt", "4.80", "fundPay", "7.20", "psnAcctPay", "0.00", "pay_auth_no", "AUTH1"));
        return req;
    }

    @Test
    void alipayInsurancePayItsSignedNoticeSettlesAtHisThenRefund() throws Exception {
        // uploadOutpatient uploads and pre-settles the 53.00 visit. The pay items stored next in
        // Redis are what alipayTradeAppPay reads; without them it answers that the order has
        // expired, as the next test shows.
        String no = id("ALI");
        JSONObject data = uploadOutpatient(no);
        redis.opsForValue().set(no, payItems(no, "P0001"));
        // Placing the pay leaves the order at status 0 and writes one detail row, which matches
        // the single item of payItems.
        JSONObject pay = post("/api/v1/alipay/alipayTradeAppPay", ybPay(no, "ALIPAY"));
        assertEquals("1", pay.getString("code"), pay.toJSONString());
        assertTrue(pay.getString("data").contains(no));
        assertEquals(0, row("select status from op_business_order where out_patient_id = ?", no).get("status"));
        assertEquals(1L, jdbc.queryForObject("select count(*) from op_business_order_detail where out_patient_id = ?", Long.class, no));

        // the payer pays; the platform posts its signed notice; the program hands the settlement of the HIS ledger to HIS
        payAlipayInsurance(no);
        // computeIfAbsent returns the map in which HIS records settlements, creating it when
        // absent, so await polls the same instance while the notice is handled. Settlements are
        // keyed by the payOrdId of the upload.
        JSONObject settled = (JSONObject) StubData.HIS.computeIfAbsent("ybSettlements", k -> new JSONObject());
        await(() -> settled.containsKey(data.getString("payOrdId")));
        // The settlement carries the visit's admId A1001 and the 53.00 total of the upload, not
        // the 12.00 of the pay request.
        assertEquals("A1001", settled.getJSONObject(data.getString("payOrdId")).getString("medOrgOrd"));
        assertEquals("53.00", settled.getJSONObject(data.getString("payOrdId")).getString("feeSumamt"));

        // the notice marks the order and its recharge row paid and keeps the payment record and the bill that the refund uses
        await(() -> Integer.valueOf(2).equals(row("select status from op_business_order where out_patient_id = ?", no).get("status")));
        assertEquals(1, row("select pay_status from op_recharge_payment_order where out_patient_id = ?", no).get("pay_status"));
        // totlrefdamt on the paid record holds the 53.00 total of the settlement.
        assertEquals("53.00", row("select totlrefdamt from payment_history where outtradeno = ? and paystatus = 1", no).get("totlrefdamt"));
        assertEquals(1L, jdbc.queryForObject("select count(*) from service_pay_bill where out_trade_no = ?", Long.class, no));
        // Refunds 12.00, only part of that 53.00 payment. It must answer REFUND_SUCCESS in body,
        // set the order to 4 and the payment record to 2, and add a second bill row.
        JSONObject refund = post("/api/v1/alipay/aliPayMedicareRefund", Map.of("outTradeNo", no, "refundAmount", "12.00", "refundReason", "退费"));
        assertEquals("1", refund.getString("code"), refund.toJSONString());
        assertEquals("REFUND_SUCCESS", refund.getJSONObject("body").getString("refundStatus"));
        assertEquals(4, row("select status from op_business_order where out_patient_id = ?", no).get("status"));
        // This query has no paystatus filter, so the test needs exactly one payment record for the
        // order, updated in place by the refund.
        assertEquals(2, ((Number) row("select paystatus from payment_history where outtradeno = ?", no).get("paystatus")).intValue());
        assertEquals(2L, jdbc.queryForObject("select count(*) from service_pay_bill where out_trade_no = ?", Long.class, no));
        // the refund's bill is a refund bill, refunded (bill type 2, status 6)
        assertEquals(Map.of("bill_type", 2, "status", 6), row("select bill_type, status from service_pay_bill where out_trade_no = ? and remark = '支付宝退款记录'", no));
    }

    @Test
    void alipayInsurancePayChecksTheOrderAndThePatientsOpenSettlements() {
        String no = id("ALI");
        // With no pay items in Redis under the number, the pay is refused as expired before
        // anything else is checked.
        assertEquals("该订单已失效，请重新操作下单！", post("/api/v1/alipay/alipayTradeAppPay", ybPay(no, "ALIPAY")).getString("msg"));
        // Once items for patient P0002 are stored, the pay moves on to the check of that patient's
        // unrevoked insurance settlements and is refused there.
        redis.opsForValue().set(no, payItems(no, "P0002"));
        assertEquals("存在未撤销医保异常结算记录，请至门诊结算窗口撤销后再结算！", post("/api/v1/alipay/alipayTradeAppPay", ybPay(no, "ALIPAY")).getString("msg"));
        // A refund of an order number that was never paid answers code "0".
        assertEquals("0", post("/api/v1/alipay/aliPayMedicareRefund", Map.of("outTradeNo", id("NONE"), "refundAmount", "1.00")).getString("code"));
    }

    // ------------------------------------------------------------------ WeChat pay of the front machine

    @Test
    void wechatHandlePayPlacesTheOrderAndChecksConfigAndRepeats() {
        String no = id("WX");
        // amount.total is in cents, so 2500 = 25.00. The payUrl in the answer carries the order
        // number.
        JSONObject pay = post("/api/v1/wxpay/handlePay", Map.of("outTradeNo", no, "subject", "门诊缴费", "businessType", 12,
                "amount", Map.of("total", 2500, "currency", "CNY")));
        assertEquals("1", pay.getString("code"), pay.toJSONString());
        assertTrue(pay.getJSONObject("data").getString("payUrl").contains(no));

        // Business type 99 finds no pay configuration. The request without an amount fails the
        // empty-field check, and it uses a fresh number so no earlier order gets in the way.
        assertEquals("支付配置参数为空", post("/api/v1/wxpay/handlePay", Map.of("outTradeNo", no, "businessType", 99,
                "amount", Map.of("total", 100))).getString("msg"));
        assertEquals("订单号或金额为空", post("/api/v1/wxpay/handlePay", Map.of("outTradeNo", id("WX"), "businessType", 12)).getString("msg"));
    }

    @Test
    void wechatPayNoticeKeepsTheBillOnceAndSkipsUnpaidNotices() {
        String no = id("WX");
        // A paid notice (orderStatus 20) of 1990 cents for a number that handlePay never placed.
        Map<String, Object> notice = new JSONObject().fluentPutAll(Map.of("transactionNo", "T" + no, "merchantCode", "MCH13", "applyId", "APPLY13",
                "outTradeNo", no, "businessType", 13, "orderStatus", 20, "successTime", "2024-05-01 10:00:00",
                "amount", Map.of("total", 1990, "currency", "CNY")));
        // The same notice posted twice answers SUCCESS both times but keeps a single
        // wechat_pay_bill row, keyed by transaction number.
        assertEquals("SUCCESS", rest.postForObject("/api/v1/wxpay/notify/payNotify", notice, String.class));
        assertEquals("SUCCESS", rest.postForObject("/api/v1/wxpay/notify/payNotify", notice, String.class));
        assertEquals(1990, row("select total from wechat_pay_bill where transaction_no = ?", "T" + no).get("total"));
        assertEquals(1L, jdbc.queryForObject("select count(*) from wechat_pay_bill where transaction_no = ?", Long.class, "T" + no));
        // After the notice, handlePay on the same number answers that the order is already paid.
        assertEquals("订单已支付", post("/api/v1/wxpay/handlePay", Map.of("outTradeNo", no, "businessType", 12, "amount", Map.of("total", 1990)))
                .getString("msg"));

        String unpaid = id("WX");
        ((JSONObject) notice).fluentPut("orderStatus", 10).fluentPut("transactionNo", "T" + unpaid);
        assertEquals("SUCCESS", rest.postForObject("/api/v1/wxpay/notify/payNotify", notice, String.class));
        assertEquals(0L, jdbc.queryForObject("select count(*) from wechat_pay_bill where transaction_no = ?", Long.class, "T" + unpaid));
    }

    @Test
    void delayedWechatOrderCheckTakesOverAPaymentWhoseNoticeWasLost() throws Exception {
        String no = id("WX");
        // Seeds the outpatient order and its recharge row unpaid at 25.00, matching the 2500 cents
        // placed below. No notice is posted, so only the queued check can mark them paid.
        jdbc.update("insert into op_business_order (out_patient_id, adm_ids, card_no, money, status, patient_name) values (?, 'A9999', 'C0001', 25.00, 0, '王小明')", no);
        jdbc.update("insert into op_recharge_payment_order (out_patient_id, deal_money, pay_status, order_type) values (?, 25.00, 0, 1)", no);
        JSONObject pay = post("/api/v1/wxpay/handlePay", Map.of("outTradeNo", no, "subject", "门诊缴费", "businessType", 12,
                "amount", Map.of("total", 2500)));
        payAt(pay.getJSONObject("data").getString("payUrl"));

        // The message joins three parts with &&: the order number, the business type 12 used by
        // handlePay, and 1.
        rabbitTemplate.convertAndSend(RabbitMqConfig.WECHAT_PAY_ORDER_QUERY_STATUS_QUEUE_NAME, no + "&&12&&1");
        await(() -> ((Number) row("select pay_status from op_recharge_payment_order where out_patient_id = ?", no).get("pay_status")).intValue() == 1);
        // The recharge row keeps the transactionNo that handlePay answered, and the payment record
        // keeps the 25.00 total.
        assertEquals(pay.getJSONObject("data").getString("transactionNo"),
                row("select pay_bill_no from op_recharge_payment_order where out_patient_id = ?", no).get("pay_bill_no"));
        assertEquals("25.00", row("select totlrefdamt from payment_history where outtradeno = ?", no).get("totlrefdamt"));
    }

    // ------------------------------------------------------------------ WeChat insurance pay

    /** A WeChat insurance order of a registration's uploaded and pre-settled fees, placed at the medicare platform; its data and pay answer. */
    private JSONObject[] wechatInsuranceOrder(String no) {
        // The steps run in this order: pay items are stored in Redis, the registration with its
        // 15.00 service fee is uploaded, it is pre-settled with its payOrdId and payToken, and
        // then the pay is placed. The pre-settlement's answer is not checked. Element 0 is the
        // upload data and element 1 the pay answer.
        redis.opsForValue().set(no, payItems(no, "P0001"));
        JSONObject data = uploadRegistration(no);
        post("/api/v1/medical/medicalInsurancePreSettlement", Map.of("chrgBchno", no, "payOrdId", data.getString("payOrdId"),
                "payToken", data.getString("payToken"), "idNo", "110101199001011237", "userName", "王小明", "organCode", "H0001"));
        return new JSONObject[] {data, post("/api/v1/weChatPay/wxPayTradeAppPay", ybPay(no, "WECHAT"))};
    }

    @Test
    void wechatInsurancePayNoticeAndRefund() throws Exception {
        String no = id("WXM");
        // A second order, also paid, whose record must stay paid after the first order is
        // refunded.
        String kept = id("WXM");
        JSONObject[] order = wechatInsuranceOrder(no);
        JSONObject data = order[0];
        JSONObject pay = order[1];
        assertEquals("1", pay.getString("code"), pay.toJSONString());
        // Placing the pay leaves the recharge row at pay_status 0 until the notice arrives.
        assertEquals(0, row("select pay_status from op_recharge_payment_order where out_patient_id = ?", no).get("pay_status"));
        // the payer pays both orders; the platform posts its notices to the program
        payAt(pay.getJSONObject("data").getString("pay_url"));
        payAt(wechatInsuranceOrder(kept)[1].getJSONObject("data").getString("pay_url"));
        // Both orders are awaited until status 2 after their pay URLs are paid.
        await(() -> 2 == (Integer) row("select status from op_business_order where out_patient_id = ?", no).get("status"));
        await(() -> 2 == (Integer) row("select status from op_business_order where out_patient_id = ?", kept).get("status"));
        // deal_seq takes the platform's med_trans_id from the pay answer. The bill's order_amount
        // is the 12.00 of ybPay.
        assertEquals(pay.getJSONObject("data").getString("med_trans_id"),
                row("select deal_seq from op_recharge_payment_order where out_patient_id = ?", no).get("deal_seq"));
        assertEquals(12.0, ((Number) row("select order_amount from service_pay_bill where out_trade_no = ?", no).get("order_amount")).doubleValue());
        // the settlement read back with the pre-settlement's pay order (ybcx)
        Map<String, Object> payment = row("select type, totlrefdamt, payordid from payment_history where tradeno = ?", pay.getJSONObject("data").getString("med_trans_id"));
        assertEquals(data.getString("payOrdId"), payment.get("payordid"));
        assertEquals("15.00", payment.get("totlrefdamt"));
        assertEquals(4, ((Number) payment.get("type")).intValue());

        // Refunds 4.80, the own part of ybPay, under its own refund number.
        JSONObject refund = post("/api/v1/weChatPay/wxPayMedicareRefund", Map.of("hospOutTradeNo", no, "hospOutRefundNo", no + "R",
                "refundAmount", "4.80", "mchId", "MCH12", "payOrdId", data.getString("payOrdId"), "refundReason", "退费"));
        // The platform answers in cents: 480 = 4.80 in cash and 720 = 7.20 from insurance, which
        // is the fundPay of ybPay. Together they make the whole 12.00.
        assertEquals("480", refund.getJSONObject("body").getString("cash_refund_fee"), refund.toJSONString());
        assertEquals("720", refund.getJSONObject("body").getString("insurance_refund_fee"));
        // the refund finds the order's pay record: both are marked refunded, the other order stays paid
        assertEquals(2, ((Number) row("select paystatus from payment_history where outtradeno = ?", no).get("paystatus")).intValue());
        assertEquals(4, row("select status from op_business_order where out_patient_id = ?", no).get("status"));
        assertEquals(1, ((Number) row("select paystatus from payment_history where outtradeno = ?", kept).get("paystatus")).intValue());
        // A second refund of the same order under a new refund number answers code "0".
        assertEquals("0", post("/api/v1/weChatPay/wxPayMedicareRefund", Map.of("hospOutTradeNo", no, "hospOutRefundNo", no + "R2",
                "refundAmount", "4.80")).getString("code"));
    }

    @Test
    void aVisitOrderedByAlipayThenByWechatKeepsOneRechargeRow() {
        String no = id("WXM");
        // The same visit number, ordered first through Alipay and then through WeChat, leaves one
        // recharge row whose payment_seq names the later channel.
        insuranceOrder(no, "ALIPAY");
        insuranceOrder(no, "WECHAT");
        assertEquals(1L, jdbc.queryForObject("select count(*) from op_recharge_payment_order where out_patient_id = ?", Long.class, no));
        assertEquals("WECHAT", row("select payment_seq from op_recharge_payment_order where out_patient_id = ?", no).get("payment_seq"));
    }

    @Test
    void anExpiredLockTakenByAnotherIsNotReleasedByItsFormerHolder() throws Exception {
        String key = id("lockTest:");
        // A second thread acts as the first holder, so the lock is taken and released on a
        // different thread from the test's own.
        ExecutorService first = Executors.newSingleThreadExecutor();
        try {
            // The first holder takes the lock with a 1 s expiry. The wait then lasts until Redis
            // drops the key.
            assertTrue(first.submit(() -> redisLock.tryLock(key, 1, TimeUnit.SECONDS)).get());
            await(() -> !Boolean.TRUE.equals(redis.hasKey(key)));
            // The test thread then takes the expired lock for 30 s.
            assertTrue(redisLock.tryLock(key, 30, TimeUnit.SECONDS));
            // The former holder's unlock, run on its own thread, must leave the key in place; only
            // the current holder's unlock removes it.
            first.submit(() -> redisLock.unlock(key)).get();
            assertEquals(Boolean.TRUE, redis.hasKey(key));
            redisLock.unlock(key);
            assertEquals(Boolean.FALSE, redis.hasKey(key));
        } finally {
            // shutdown in finally lets the executor's thread end even when an assertion fails.
            first.shutdown();
        }
    }

    // ------------------------------------------------------------------ medical insurance

    /** Uploads the insurance fee details of a registration (its service fee) and answers the platform's pay order. */
    private JSONObject uploadRegistration(String no) {
        // Inserts the registration with a 15.00 service fee under appointment_id = no, which the
        // upload looks up. Without this row the upload answers that no registration awaiting
        // payment was found, as the error test shows.
        jdbc.update("insert into appointment_record (appointment_id, dept_name, dept_code, service_fee, patient_card_no, patient_name) "
                + "values (?, '内科', 'D01', 15.00, 'C0001', '王小明')", no);
        JSONObject upload = post("/api/v1/medical/uploadRegisterExpenseDetails", Map.of("medOrgOrd", no, "iptOtpNo", no,
                "uldLatlnt", "103.8,36.06", "cardNo", "C0001", "idNo", "110101199001011237", "userName", "王小明", "payAuthNo", "AUTH1",
                "orgCodg", "H001", "organCode", "H0001"));
        // The answer's body.data holds payOrdId, payToken and extData, which the pre-settlement
        // and the queries then use.
        assertEquals("1", upload.getString("code"), upload.toJSONString());
        return upload.getJSONObject("body").getJSONObject("data");
    }

    /** Uploads the insurance fee details of an outpatient visit's ledger (two diagnoses, three orders) and pre-settles them. */
    private JSONObject uploadOutpatient(String no) {
        // Uploads the fees of visit A1001 under medOrgOrd = no. extData lists the three uploaded
        // orders.
        JSONObject upload = post("/api/v1/medical/uploadExpenseDetails", Map.of("medOrgOrd", no, "iptOtpNo", no, "admId", "A1001",
                "cardNo", "C0001", "idNo", "110101199001011237", "userName", "王小明", "payAuthNo", "AUTH1", "uldLatlnt", "103.8,36.06",
                "orgCodg", "H001", "organCode", "H0001"));
        JSONObject data = upload.getJSONObject("body").getJSONObject("data");
        assertEquals(3, JSONObject.parseObject(data.getString("extData")).getJSONArray("upload").size(), upload.toJSONString());
        // Pre-settles with the payOrdId and payToken of the upload. The total must come back as
        // 53.00, the visit's full fees.
        JSONObject pre = post("/api/v1/medical/medicalInsurancePreSettlement", Map.of("chrgBchno", no, "payOrdId", data.getString("payOrdId"),
                "payToken", data.getString("payToken"), "idNo", "110101199001011237", "userName", "王小明", "organCode", "H0001"));
        assertEquals("53.00", pre.getJSONObject("body").getJSONObject("data").getString("feeSumamt"), pre.toJSONString());
        return data;
    }

    @Test
    void insuranceUploadPreSettleQueryAndRefund() {
        String no = id("YB");
        JSONObject data = uploadRegistration(no);
        // The registration's extData carries the person number PSN0001.
        assertTrue(data.getString("extData").contains("PSN0001"));

        // queryMedical by payOrdId finds the order under the number it was uploaded with.
        JSONObject query = post("/api/medical/queryMedical", Map.of("payOrdId", data.getString("payOrdId")));
        assertEquals(no, query.getJSONObject("body").getJSONObject("data").getString("medOrgOrd"), query.toJSONString());

        JSONObject pre = post("/api/v1/medical/medicalInsurancePreSettlement", Map.of("chrgBchno", no, "payOrdId", data.getString("payOrdId"),
                "payToken", data.getString("payToken"), "idNo", "110101199001011237", "userName", "王小明", "organCode", "H0001"));
        JSONObject settlement = pre.getJSONObject("body").getJSONObject("data");
        JSONObject preSetl = JSONObject.parseObject(settlement.getString("extData")).getJSONObject("preSetl");
        // the program keeps the settlement's parts for HIS's payment, and what HIS is to settle
        JSONObject forHis = JSONObject.parseObject(redis.opsForValue().get("ybjfmx" + no));
        assertEquals(settlement.getString("feeSumamt"), forHis.getString("totalFee"), pre.toJSONString());
        assertEquals(preSetl.getString("fund_pay_sumamt"), forHis.getString("fundPaySumamt"));
        assertEquals(preSetl.getString("psn_cash_pay"), forHis.getString("psnCashPay"));
        assertEquals(no, forHis.getString("orderNo1"));
        JSONObject toSettle = JSONObject.parseObject(redis.opsForValue().get("ybjs" + no));
        assertEquals(settlement.getString("feeSumamt"), toSettle.getString("chargeAmount"));
        assertEquals("3", toSettle.getString("payType"));

        // the medicare platform settles the order; then it is refunded
        payInsurance(data.getString("payOrdId"));
        // The first refund after settlement answers SUCC. A second refund is refused with the
        // not-settled message, so a refunded order counts as unsettled.
        JSONObject refund = post("/api/medical/medicalRefund", Map.of("payOrdId", data.getString("payOrdId")));
        assertEquals("SUCC", refund.getJSONObject("body").getJSONObject("data").getString("refStatus"), refund.toJSONString());
        assertEquals("订单未结算，无法退款", post("/api/medical/medicalRefund", Map.of("payOrdId", data.getString("payOrdId"))).getString("message"));
        // The pay callback on the same payOrdId answers success.
        assertEquals("success", rest.postForObject("/api/v1/medical/medicalPayCallback?payOrdId=" + data.getString("payOrdId"), null, String.class));
    }

    @Test
    void insuranceUploadErrorsAndTheDelayedRevokeOfAnUnsettledUpload() throws Exception {
        // Visit A9999 has no fees to upload and answers code "0". A registration upload without a
        // matching appointment_record answers the not-found message.
        assertEquals("0", post("/api/v1/medical/uploadExpenseDetails", Map.of("medOrgOrd", id("YB"), "admId", "A9999", "cardNo", "C0001"))
                .getString("code"));
        assertEquals("未查到对应待缴费挂号单!", post("/api/v1/medical/uploadRegisterExpenseDetails", Map.of("medOrgOrd", id("YB"))).getString("message"));

        String no = id("YB");
        JSONObject data = uploadRegistration(no);
        // the revoke that the upload queues for ten minutes later
        rabbitTemplate.convertAndSend(RabbitMqConfig.DELAYED_QUEUE_NAME1, "{\"id\":\"1\",\"outPatientId\":\"" + no + "\"}");
        // The 1.5 s pause gives the consumer time to run before the pre-settlement. The
        // pre-settlement then answers that revoking the fee details failed.
        Thread.sleep(1500);
        JSONObject pre = post("/api/v1/medical/medicalInsurancePreSettlement", Map.of("chrgBchno", no, "payOrdId", data.getString("payOrdId"),
                "payToken", data.getString("payToken")));
        assertEquals("费用明细撤销失败", pre.getString("message"), pre.toJSONString());
    }

    @Test
    void medicalPayOrdersTheOwnPartAndItsNoticeGoesToTheMedicarePayCallback() {
        // an outpatient visit's fees uploaded and pre-settled under its order number, whose outpatient order waits for payment
        String no = id("MP");
        // The outpatient order and its recharge row wait unpaid at 53.00 under the same number the
        // fees are uploaded with.
        jdbc.update("insert into op_business_order (out_patient_id, adm_ids, card_no, money, status, patient_name) values (?, 'A1001', 'C0001', 53.00, 0, '王小明')", no);
        jdbc.update("insert into op_recharge_payment_order (out_patient_id, deal_money, pay_status, order_type) values (?, 53.00, 0, 1)", no);
        JSONObject data = uploadOutpatient(no);
        // medicalPay asks for 53.00 in total with an own part of 21.20, which is 40% of 53.00.
        JSONObject pay = post("/api/medical/medicalPay", Map.of("outTradeNo", no, "payChannel", "WECHAT", "payType", "JSAPI",
                "openId", "oX1", "totalAmount", 53.00, "ownPayAmt", 21.20));
        assertEquals("1", pay.getString("code"), pay.toJSONString());
        // the platform's order asks the payer for the own part of the total only
        JSONObject order = platformOrder(no);
        // BigDecimal.compareTo ignores scale, so 53.00 and 53 compare equal where equals would
        // not.
        assertEquals(0, new BigDecimal("53.00").compareTo(order.getBigDecimal("totalAmount")), order.toJSONString());
        assertEquals(0, new BigDecimal("21.20").compareTo(order.getBigDecimal("actuallyAmount")));
        Map<String, String> query = Map.of("payOrdId", data.getString("payOrdId"));
        // Before payment, the order's query shows an empty extData.
        assertEquals("", post("/api/medical/queryMedical", query).getJSONObject("body").getJSONObject("data").getString("extData"));

        // the payer pays the own part: the medicare platform settles the order, and its notice is taken by the medicare pay callback
        JSONObject notice = pay(no);
        // it pays no outpatient order of that number; the settlement is read from the medicare platform
        assertEquals(0, row("select status from op_business_order where out_patient_id = ?", no).get("status"), notice.toJSONString());
        assertEquals(0, row("select pay_status from op_recharge_payment_order where out_patient_id = ?", no).get("pay_status"));
        // The notice is answered with success even though no outpatient order is marked paid; the
        // order and the recharge row both stay at 0.
        assertEquals("success", notice.get("answer"));
        JSONObject settlement = post("/api/medical/queryMedical", query).getJSONObject("body").getJSONObject("data");
        // The settlement read back from the platform then records 21.20 paid in cash, the own part
        // that was asked for.
        assertEquals("21.20", JSONObject.parseObject(settlement.getString("extData")).getJSONObject("setlinfo").getString("psn_cash_pay"), settlement.toJSONString());
    }

    // ------------------------------------------------------------------ inpatient deposits

    @Test
    void aDepositNoticeThePlatformSendsAgainIsTakenOnce() throws Exception {
        // paidDeposit with 40 leaves a deposit that is already paid and confirmed. Its number is
        // the one the resent notice carries.
        String seq = paidDeposit("40");
        // the platform resends its signed notice for the deposit that HIS has already confirmed
        assertEquals("success", pay(seq).getJSONObject("answer").getString("data"));
        // There is still one bill of type 1 for the deposit after the resend.
        assertEquals(1L, jdbc.queryForObject("select count(*) from service_pay_bill where out_trade_no = ? and bill_type = 1", Long.class, seq));
    }

    // ------------------------------------------------------------------ ICBC and the CD bank

    @Test
    void icbcPayQueryRefundAndRefundQuery() throws Exception {
        String no = id("IC");
        // totalFee is in cents, and the answer packs a WeChat prepay_id. A second payment with the
        // same number is refused as a duplicate.
        JSONObject pay = post("/api/v1/icbc/payment", Map.of("outTradeNo", no, "totalFee", "1500", "openId", "oX1", "body", "挂号"));
        assertTrue(pay.getJSONObject("data").getString("wx_data_package").contains("prepay_id"), pay.toJSONString());
        assertEquals("商户订单号重复", post("/api/v1/icbc/payment", Map.of("outTradeNo", no, "totalFee", "1500", "openId", "oX1")).getString("msg"));

        payIcbc(no);
        // After payment, paymentQuery answers pay_status 0, and icbcOrderQry with an empty orderId
        // answers the 1500 total.
        assertEquals("0", get("/api/v1/icbc/paymentQuery?outTradeNo=" + no).getJSONObject("data").getString("pay_status"));
        JSONObject qry = get("/api/v1/icbc/icbcOrderQry?outTradeNo=" + no + "&orderId=");
        assertEquals("1500", qry.getJSONObject("data").getString("total_amt"));

        // Refunds 500 of the 1500 under refund number no + R. A further 1100 would bring the
        // refunds to 1600, above 1500, so it is refused. The message covers both a repeated refund
        // number and an amount over the limit.
        assertEquals("1", post("/api/v1/icbc/refund", Map.of("outTradeNo", no, "totalFee", "500", "outRefundNo", no + "R")).getString("code"));
        JSONObject refunded = post("/api/v1/icbc/refundQuery", Map.of("outTradeNo", no, "outRefundNo", no + "R"));
        assertEquals("500", refunded.getJSONObject("data").getString("real_reject_amt"));
        assertEquals("退款流水重复或退款金额超限", post("/api/v1/icbc/refund", Map.of("outTradeNo", no, "totalFee", "1100", "outRefundNo", no + "R2"))
                .getString("msg"));
        // An unknown number answers that the order does not exist.
        assertEquals("订单不存在", get("/api/v1/icbc/paymentQuery?outTradeNo=" + id("NONE")).getString("msg"));
    }

    /**
     * Recharges card C0002 with payType 0. The answer's data carries sysId and payUrl.
     */
    private JSONObject wechatRecharge(String money) {
        return post("/iCard/recharge", Map.of("payType", "0", "cardNo", "C0002", "money", money, "patientName", "李小红", "openId", "oX2"));
    }

    @Test
    void cardRechargeIsPaidQueriedCreditedAndRefunded() {
        // The balance before the recharge is the base for the 20.00 credit checked below.
        JSONObject before = post("/iCard/queryCardAccount", Map.of("cardNo", "C0002", "channelCode", "WECHAT", "hosCode", "H0001"));
        JSONObject recharge = wechatRecharge("20.00");
        String sysId = recharge.getJSONObject("data").getString("sysId");
        Map<String, String> query = Map.of("sysId", sysId, "channelCode", "WECHAT", "hosCode", "H0001");
        // Before payment, the status query answers that the order is unpaid.
        assertEquals("订单未支付", post("/iCard/queryCardPayStatus", query).getString("msg"));

        payAt(recharge.getJSONObject("data").getString("payUrl"));
        // After payment the same query credits the card. Its vacancy grows by exactly 20.00, the
        // first record in the list shows 20.00, and card_pay_order moves to 1.
        assertEquals("充值成功", post("/iCard/queryCardPayStatus", query).getString("data"));
        JSONObject after = post("/iCard/queryCardAccount", Map.of("cardNo", "C0002", "channelCode", "WECHAT", "hosCode", "H0001"));
        assertEquals(before.getJSONObject("data").getBigDecimal("vacancy").add(new BigDecimal("20.00")),
                after.getJSONObject("data").getBigDecimal("vacancy"));
        JSONArray records = post("/iCard/rechargeRecord", Map.of("cardNo", "C0002", "channelCode", "WECHAT", "hosCode", "H0001")).getJSONArray("data");
        assertEquals("20.00", records.getJSONObject(0).getString("amount"));
        assertEquals(1, row("select order_status from card_pay_order where sys_id = ?", sysId).get("order_status"));

        // The refund by sysId moves the card order to 2. An unknown sysId is refused as a wrong
        // order number, and C9999 has no hospital account to query.
        assertEquals("1", get("/iCard/iCardRefund?sysId=" + sysId).getString("code"));
        assertEquals(2, row("select order_status from card_pay_order where sys_id = ?", sysId).get("order_status"));
        assertEquals("订单号有误", get("/iCard/iCardRefund?sysId=" + id("NONE")).getString("msg"));
        assertEquals("未开通院内账户", post("/iCard/queryCardAccount", Map.of("cardNo", "C9999", "hosCode", "H0001")).getString("msg"));
    }

    @Test
    void cardPayStatusQueriesOfAnUnknownTransactionFail() {
        // Each status query with an unknown sysId answers the same retry-later message, whatever
        // other fields it carries. The SubAppoint query, keyed by sysAppointmentId, answers code
        // "0".
        String sysId = id("NONE");
        assertEquals("交易记录异常,请稍候重试", post("/iCard/queryCardPayStatusAppoint", Map.of("sysId", sysId)).getString("msg"));
        assertEquals("交易记录异常,请稍候重试", post("/iCard/queryCardPayStatusHealth", Map.of("sysId", sysId, "payType", "1",
                "payChannel", "WECHAT", "openId", "o", "deptCode", "D01", "cardId", "1", "admDate", "2024-01-01", "idNo", "1", "pwd", "1",
                "pactCode", "1")).getString("msg"));
        assertEquals("交易记录异常,请稍候重试", post("/iCard/queryCardPayStatusOutPatient", Map.of("sysId", sysId, "payType", "1",
                "payChannel", "WECHAT", "payItemResItemsList", List.of(), "clinicNo", "A1")).getString("msg"));
        assertEquals("0", post("/iCard/queryCardPayStatusSubAppoint", Map.of("sysAppointmentId", sysId)).getString("code"));
    }

    /** A booking of card C0001 (S1101 tomorrow, S1102 today) waiting for payment, with its card recharge made at the cashier. */
    private JSONObject rechargeOfBooking(String scheduleId, int appointmentType) {
        // Books the schedule for C0001 and sets the booking to appoint_status 2 with the given
        // appointment type directly in the database. It then recharges 23.00 linked to that
        // booking, and adds sysAppointmentId to the recharge data so callers hold both ids.
        String appointment = post("/api/v1/appoint/appointmentCreateOrder", booking(scheduleId, "C0001", id("U-card-"))).getString("data");
        jdbc.update("update appointment_record set appoint_status = 2, appointment_type = ? where sys_appointment_id = ?", appointmentType, appointment);
        return post("/iCard/recharge", Map.of("payType", "0", "cardNo", "C0001", "money", "23.00", "patientName", "王小明", "openId", "oX1",
                "appointmentId", appointment)).getJSONObject("data").fluentPut("sysAppointmentId", appointment);
    }

    @Test
    void cardPayStatusQueriesConfirmThePaidBookingAtTheHis() {
        // appoint and sub are type 1 bookings on S1101, and health is a type 3 booking on S1102.
        // Each has its own 23.00 recharge.
        JSONObject appoint = rechargeOfBooking("S1101", 1), sub = rechargeOfBooking("S1101", 1), health = rechargeOfBooking("S1102", 3);
        try {
            Map<String, String> query = Map.of("sysId", appoint.getString("sysId"), "sysAppointmentId", appoint.getString("sysAppointmentId"));
            // Before payment, the Appoint query answers that the order is unpaid.
            assertEquals("订单未支付", post("/iCard/queryCardPayStatusAppoint", query).getString("msg"));
            for (JSONObject order : List.of(appoint, sub, health)) {
                payAt(order.getString("payUrl"));
            }
            // After all three are paid, the Appoint and SubAppoint queries answer that the
            // registration succeeded.
            assertEquals("挂号成功", post("/iCard/queryCardPayStatusAppoint", query).getString("data"));
            assertEquals("挂号成功", post("/iCard/queryCardPayStatusSubAppoint", Map.of("sysAppointmentId", sub.getString("sysAppointmentId"))).getString("data"));
            // The Health query takes the recharge data of the health booking plus the payer and
            // insurance fields it needs.
            JSONObject healthQuery = new JSONObject(health).fluentPut("payType", "1").fluentPut("payChannel", "WECHAT").fluentPut("openId", "oX1")
                    .fluentPut("deptCode", "D01").fluentPut("cardId", "1001").fluentPut("admDate", LocalDate.now().toString())
                    .fluentPut("idNo", "110101199001011237").fluentPut("pwd", "123456").fluentPut("pactCode", "YB01");
            BigDecimal before = balance("C0001");
            assertEquals("1", post("/iCard/queryCardPayStatusHealth", healthQuery).getString("code"));
            // the recharge of 23.00 is credited, then HIS takes the own part of the insured registration (40% of 23.00) from the account
            assertEquals(before.add(new BigDecimal("13.80")), balance("C0001"));
            for (JSONObject order : List.of(appoint, sub, health)) {
                // Each booking must end at appoint_status 7 with the remark of a successful
                // payment and HIS confirmation. The health booking also gets a recept_id that
                // starts with R.
                assertEquals("支付成功，his挂号确认成功", row("select remark from appointment_record where sys_appointment_id = ? and appoint_status = 7",
                        order.getString("sysAppointmentId")).get("remark"));
            }
            assertTrue(row("select recept_id from appointment_record where sys_appointment_id = ?", health.getString("sysAppointmentId"))
                    .get("recept_id").toString().startsWith("R"));
            // the card is credited for the Appoint and Health queries (SubAppoint only confirms the booking)
            assertEquals(1, row("select order_status from card_pay_order where sys_id = ?", appoint.getString("sysId")).get("order_status"));
            assertEquals(1, row("select order_status from card_pay_order where sys_id = ?", health.getString("sysId")).get("order_status"));
        } finally {
            // Cancels the three bookings at HIS, two on S1101 and one on S1102, whether or not the
            // assertions passed.
            for (String schedule : List.of("S1101", "S1101", "S1102")) {
                post(STUB + "/hisfront/cancelRegister", Map.of("body", Map.of("scheduleId", schedule, "cardNo", "C0001")));
            }
        }
    }

    private BigDecimal balance(String cardNo) {
        return post("/iCard/queryCardAccount", Map.of("cardNo", cardNo, "channelCode", "WECHAT", "hosCode", "H0001")).getJSONObject("data").getBigDecimal("vacancy");
    }

    @Test
    void cardRechargeOfABookingIsQueriedOnItsQueueThenCreditedAndRegistered() throws Exception {
        // an unknown card pay order on the queue is dropped; the recharge's own queued query still runs
        rabbitTemplate.convertAndSend("", RabbitMqConfig.PAY_COMPENSATION_QUEUE_NAME, "{\"id\":\"" + id("NONE") + "\",\"type\":1,\"number\":1}");
        BigDecimal before = balance("C0001");
        // order is a booking on S1102 and later a booking on S1101. Only order's recharge is
        // credited, so the balance rises by 23.00 once.
        JSONObject order = rechargeOfBooking("S1102", 1);
        // a booking of a later day goes on the queue as type 2, and is confirmed at HIS without crediting the card
        JSONObject later = rechargeOfBooking("S1101", 1);
        try {
            payAt(order.getString("payUrl"));
            payAt(later.getString("payUrl"));
            await(() -> Integer.valueOf(1).equals(row("select order_status from card_pay_order where sys_id = ?", order.getString("sysId")).get("order_status")));
            assertEquals(before.add(new BigDecimal("23.00")), balance("C0001"));
            // Both bookings are awaited until appoint_status 7, and order also gets a recept_id
            // that starts with R.
            for (JSONObject booked : List.of(order, later)) {
                await(() -> Integer.valueOf(7).equals(row("select appoint_status from appointment_record where sys_appointment_id = ?",
                        booked.getString("sysAppointmentId")).get("appoint_status")));
            }
            assertTrue(row("select recept_id from appointment_record where sys_appointment_id = ?", order.getString("sysAppointmentId"))
                    .get("recept_id").toString().startsWith("R"));
        } finally {
            // Cancels both bookings at HIS even when an assertion fails.
            post(STUB + "/hisfront/cancelRegister", Map.of("body", Map.of("scheduleId", "S1102", "cardNo", "C0001")));
            post(STUB + "/hisfront/cancelRegister", Map.of("body", Map.of("scheduleId", "S1101", "cardNo", "C0001")));
        }
    }

    @Test
    void cardRechargeThatHisRefusesStaysUnpaidAndIsTriedAgain() {
        // C9999 has no hospital account: the cashier takes the payment, HIS refuses the recharge
        JSONObject recharge = post("/iCard/recharge", Map.of("payType", "0", "cardNo", "C9999", "money", "3.00", "patientName", "李小红",
                "openId", "oX2")).getJSONObject("data");
        // C9999 has no hospital account, yet the 3.00 recharge is still placed and paid.
        String sysId = recharge.getString("sysId");
        payAt(recharge.getString("payUrl"));
        Map<String, String> query = Map.of("sysId", sysId, "channelCode", "WECHAT", "hosCode", "H0001");
        // Each status query answers that there is no account or no amount.
        // card_pay_order.order_status stays null, so the query can be repeated.
        assertEquals("未开通院内账户或金额为空", post("/iCard/queryCardPayStatus", query).getString("msg"));
        assertEquals("未开通院内账户或金额为空", post("/iCard/queryCardPayStatus", query).getString("msg"));
        assertNull(row("select order_status from card_pay_order where sys_id = ?", sysId).get("order_status"));
    }

    @Test
    void aCardPaidBookingTheHisNoLongerHoldsEndsAsAFailedAutoRefund() {
        // A booking for the second patient (C0002, P0002) on S1101, which the next lines set to
        // status 2 and type 1, as rechargeOfBooking does.
        JSONObject order = booking("S1101", "C0002", id("U-card-")).fluentPut("patientId", "P0002").fluentPut("patientName", "李小红")
                .fluentPut("cardId", "1002").fluentPut("idNo", "110101199202022346");
        String appointment = post("/api/v1/appoint/appointmentCreateOrder", order).getString("data");
        jdbc.update("update appointment_record set appoint_status = 2, appointment_type = 1 where sys_appointment_id = ?", appointment);
        JSONObject recharge = post("/iCard/recharge", Map.of("payType", "0", "cardNo", "C0002", "money", "23.00", "patientName", "李小红",
                "openId", "oX2", "appointmentId", appointment)).getJSONObject("data");
        // the HIS lets the booking's lock go; then the payer pays at the cashier, and the failed confirm is refunded or flagged
        post(STUB + "/hisfront/cancelRegister", Map.of("body", Map.of("scheduleId", "S1101", "cardNo", "C0002")));
        payAt(recharge.getString("payUrl"));
        // The SubAppoint query answers code "0" and leaves the booking at appoint_status 17.
        JSONObject answer = post("/iCard/queryCardPayStatusSubAppoint", Map.of("sysAppointmentId", appointment));
        assertEquals("0", answer.getString("code"), answer.toJSONString());
        assertEquals(17, row("select appoint_status from appointment_record where sys_appointment_id = ?", appointment).get("appoint_status"));
    }

    @Test
    void cardRechargeByAlipayGoesThroughIcbcAndItsQueuedQuery() throws Exception {
        String outPatientId = id("OP");
        // the outpatient order as saveOutPatientOrder leaves it
        jdbc.update("insert into op_business_order (out_patient_id, organ_code, adm_id, patient_name, card_no, channel_code, status, money, create_time)"
                + " values (?, 'H0001', 'A9999', '王小明', 'C0001', 'USER_APPLETS', 0, 8.00, now())", outPatientId);
        BigDecimal before = balance("C0001");
        // payType 2 with payChannel ALIPAY places the recharge with ICBC under the outpatient
        // number. ICBC's paymentQuery shows 800 cents, and card_pay_order keeps that number as
        // both sys_id and deal_seq.
        JSONObject res = post("/iCard/recharge", Map.of("payType", "2", "cardNo", "C0001", "money", "8.00", "patientName", "王小明",
                "openId", "oX1", "outPatientId", outPatientId, "queryOutPatientPayStatusReqVO", Map.of("payChannel", "ALIPAY")));
        assertEquals("1", res.getString("code"), res.toJSONString());
        assertEquals("800", get("/api/v1/icbc/paymentQuery?outTradeNo=" + outPatientId).getJSONObject("data").getString("total_amt"));
        assertEquals(outPatientId, row("select deal_seq from card_pay_order where sys_id = ?", outPatientId).get("deal_seq"));
        // the payer pays; the queued ICBC query finds the order paid, credits the card, then marks the card order paid
        payIcbc(outPatientId);
        await(() -> Integer.valueOf(1).equals(row("select order_status from card_pay_order where sys_id = ?", outPatientId).get("order_status")));
        // Once the card order reaches 1, the balance is exactly 8.00 higher.
        assertEquals(before.add(new BigDecimal("8.00")), balance("C0001"));
        // payType 3 answers that the function is suspended.
        assertEquals("该功能已暂停使用，请使用其他功能", post("/iCard/recharge", Map.of("payType", "3", "cardNo", "C0002", "money", "1",
                "patientName", "李小红", "openId", "oX2")).getString("msg"));
    }

    @Test
    void cdBankQueriesAndRefundsACashierOrder() {
        JSONObject recharge = wechatRecharge("10.00");
        // The cashier order is found through the deal_seq of the card pay order.
        String deal = row("select deal_seq from card_pay_order where sys_id = ?", recharge.getJSONObject("data").getString("sysId"))
                .get("deal_seq").toString();
        // The query answers in XML, and the test checks only the resultCode element: 2 before
        // payment and 0 after.
        assertTrue(get("/api/v1/cdyh/paymentQuery?outTradeNo=" + deal).getString("data").contains("<resultCode>2</resultCode>"));
        payAt(recharge.getJSONObject("data").getString("payUrl"));
        assertTrue(get("/api/v1/cdyh/paymentQuery?outTradeNo=" + deal).getString("data").contains("<resultCode>0</resultCode>"));

        // Refunds 600 cents of the 10.00 recharge. The same refund repeated answers resultCode 1,
        // as does a refund query of an unknown number.
        JSONObject refund = post("/api/v1/cdyh/refund", Map.of("outTradeNo", deal, "totalFee", "600", "openId", "C0002"));
        assertEquals("0", refund.getJSONObject("data").getString("resultCode"), refund.toJSONString());
        assertEquals("1", post("/api/v1/cdyh/refund", Map.of("outTradeNo", deal, "totalFee", "600", "openId", "C0002"))
                .getJSONObject("data").getString("resultCode"));
        assertTrue(get("/api/v1/cdyh/refundQuery?outTradeNo=" + id("NONE")).getString("data").contains("<resultCode>1</resultCode>"));
    }

    // ------------------------------------------------------------------ forwarding, health card, invoices

    @Test
    void insuranceRequestsAreForwardedByTheirCode() {
        HttpHeaders headers = new HttpHeaders();
        // The message is sent as text/plain, identically to the route and to the insurance host.
        headers.setContentType(MediaType.TEXT_PLAIN);
        String body = "{\"infno\":\"1101\",\"msgid\":\"M1\",\"input\":{\"data\":{\"psn_no\":\"PSN0001\"}}}";
        // the message goes as it is to the insurance host's path of the code, whose answer is the route's
        for (String code : List.of("1101", "2201")) {
            assertEquals(rest.postForObject(STUB + "/ybBusiness/sendTestYbRequest/" + code, new HttpEntity<>(body, headers), String.class),
                    rest.postForObject("/YbRequestForwarding/sendTestYbRequest/" + code, new HttpEntity<>(body, headers), String.class));
        }
        // a GET, with no body, is forwarded as an empty message
        assertEquals(rest.postForObject(STUB + "/ybBusiness/sendTestYbRequest/1101", new HttpEntity<>("", headers), String.class),
                rest.getForObject("/YbRequestForwarding/sendTestYbRequest/1101", String.class));
    }

    @Test
    void healthCardQrCodeOfAKnownPatientOnly() {
        // HIS is asked by the resident ID card (credential type 01, which the program adds); its card is answered as it comes
        Map<String, String> asked = Map.of("name", "王小明", "credNo", "110101199001011237", "cardNo", "C0001");
        // HIS is asked directly with credType 01 added. Its answer is then compared with the
        // route's answer to the request without credType.
        JSONObject his = post(STUB + "/his-front/medicalCard/getActiveQrCode", Map.of("body", Map.of("credType", "01", "name", "王小明",
                "credNo", "110101199001011237", "cardNo", "C0001")));
        JSONObject card = post("/api/v1/card/getActiveQrCode", asked);
        assertEquals("1", card.getString("code"), card.toJSONString());
        assertEquals(his.getJSONObject("body").getString("name"), card.getJSONObject("body").getString("name"));
        assertEquals(his.getJSONObject("body").getString("healthCardId"), card.getJSONObject("body").getString("healthCardId"));
        // HIS's refusal comes back under the program's own words
        JSONObject wrong = post("/api/v1/card/getActiveQrCode", Map.of("name", "李小红", "credNo", "110101199001011237"));
        // A name that does not match the credential number answers code "0".
        assertEquals("0", wrong.getString("code"));
        assertTrue(wrong.getString("message").startsWith("获取电子健康码失败: "), wrong.toJSONString());
    }

    @Test
    void invoicesOfACardAndPriceDisclosure() {
        // each route hands its body to HIS's front machine and answers HIS's reply in its model
        Map<String, Object> card = Map.of("body", Map.of("cardNo", "C0001"));
        // For C0001, both invoice routes answer HIS's body unchanged. C0002, with no invoices,
        // answers code "0".
        for (String path : List.of("invoice/list", "invoice/details")) {
            JSONObject his = post(STUB + "/hisfront/" + path, card);
            assertEquals(his.getJSONObject("body"), post("/api/v1/" + path, card).getJSONObject("body"), his.toJSONString());
        }
        JSONObject unknown = post("/api/v1/invoice/list", Map.of("body", Map.of("cardNo", "C0002")));
        assertEquals("0", unknown.getString("code"));
        // Asks for page 2 with a page size of 1 for item type 1. The route's body must equal
        // HIS's.
        Map<String, Object> page = Map.of("body", Map.of("itemType", 1, "pageSize", 1, "pageNum", 2));
        JSONObject prices = post(STUB + "/hisfront/price/disclosure", page).getJSONObject("body");
        assertEquals(prices, post("/api/v1/priceDisclosure", page).getJSONObject("body"));
    }
}
