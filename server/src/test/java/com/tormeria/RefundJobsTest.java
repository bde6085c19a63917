/*
 * Drives refunds and pay notices end to end through the running server, using helpers inherited
 * from OrderFlows to place and pay orders, then HTTP routes, the stub platform's settle step or
 * messages published straight to RabbitMQ to move them on. Each test then reads database rows,
 * Redis keys and the platform's own order view. Effects that arrive later are polled with await
 * until the expected value shows. Checks that something stays unchanged use a fixed sleep, or read
 * after another awaited change. Tests share one database and Redis, so orders are keyed by fresh
 * ids and by distinct visit codes from A2101 to A2105.
 */
package com.tormeria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.wisdommedical.model.HisPayRes;
import com.tormeria.wisdommedical.model.RefundReq;
import com.tormeria.wisdommedical.util.EncryptUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;

/** Deposit pay notices, refunds of outpatient and deposit orders, their refund notices, the refund listeners and the pay-order listener. */
class RefundJobsTest extends OrderFlows {

    /**
     * Publishes to the exchanges and routing keys the listeners take messages from, so a test can
     * run a listener at once and with a message it shapes itself.
     */
    @Autowired
    private RabbitTemplate rabbit;

    /**
     * Sends the cashier refund below through the application's own encryption helper, so the stub
     * cashier gets the request in the form the helper builds.
     */
    @Autowired
    private EncryptUtils encryptUtils;

    @Test
    void aDepositIsPaidAndAddedAtHisByThePayNotice() throws Exception {
        // The returned order_seq keys every query and request for this deposit; the 300 is the
        // amount checked later in service_pay_bill and the recharge history.
        String seq = depositOrder("300");
        JSONObject pay = post("/api/v1/inHospital/inHospDepositPay", Map.of("orderSeq", seq, "channelCode", "USER_APPLETS",
                "payType", "JSAPI", "payChannel", "WECHAT", "openId", "o2"));
        // Only the prepay_id= marker is checked, so the test does not depend on the id the stub
        // issues.
        assertTrue(pay.getString("data").contains("prepay_id="), pay.toJSONString());

        // A notice whose sign does not match the merchant's key changes nothing.
        JSONObject notice = pay(seq).getJSONObject("notice");
        // pay(seq) has the platform pay the order, and the notice is handled later, so await polls
        // the status until it reads 2 instead of reading it once.
        assertEquals(2, await(() -> jdbc.queryForObject("select status from inpatient_deposit_detail where order_seq = ?", Integer.class, seq), 2));
        // The join through inpatient_deposit_id puts the HIS receipt and the trade numbers the
        // notice wrote into one row.
        Map<String, Object> row = jdbc.queryForMap("select d.receipt_id, p.deal_seq, p.pay_bill_no, p.pay_status from inpatient_deposit_detail d"
                + " join inpatient_payorder p on p.inpatient_deposit_id = d.id where d.order_seq = ?", seq);
        // The notice's dealTradeNo lands in deal_seq and its tradeNo in pay_bill_no; the test
        // compares them against the notice itself, not fixed values.
        assertEquals(notice.getString("dealTradeNo"), row.get("deal_seq"));
        assertEquals(notice.getString("tradeNo"), row.get("pay_bill_no"));
        // The YJ prefix on receipt_id shows the deposit got a HIS receipt, not just a paid flag.
        assertTrue(String.valueOf(row.get("receipt_id")).startsWith("YJ"));
        // The pay bill is found by the order seq and bill_type 1, and must hold the full 300.
        assertEquals(300.0, jdbc.queryForObject("select deal_amount from service_pay_bill where out_trade_no = ? and bill_type = 1", Double.class, seq));
        JSONObject history = post("/api/v1/inHospital/getInHospRechargeDetail", Map.of("inHospNo", "Z0002", "organId", "H0001",
                "channelCode", "USER_APPLETS")).getJSONObject("data");
        // The history is matched as raw JSON text, so the amount must come back formatted with two
        // decimals, 300.00, under prePayCost.
        assertTrue(history.getJSONArray("detailRechargeList").toJSONString().contains("\"prePayCost\":\"300.00\""), history.toJSONString());

        // A fresh unpaid 20 order is the target of a replayed notice; reusing the real notice
        // means only outTradeNo and sign differ from one that was accepted.
        String other = depositOrder("20");
        notice.put("outTradeNo", other);
        notice.put("sign", "0");
        // The callback answers success even here, so only the other order's unchanged status 0
        // shows that the notice was refused.
        assertEquals("success", post("/api/v1/payCallBack/inHospDepositPayCallBack", notice).getString("data"));
        assertEquals(0, jdbc.queryForObject("select status from inpatient_deposit_detail where order_seq = ?", Integer.class, other));
    }

    @Test
    void anAdminRefundOfAnOutpatientOrderIsDoneByTheRefundNotice() throws Exception {
        // Gives the out_patient_id of an outpatient order already paid at the platform; the checks
        // below show that 25 was paid.
        String out = paidOutpatientOrder("A2101");
        // The admin refund is a GET by outPatientId, and its success message comes back in data.
        assertEquals("发起退款成功", get("/api/v1/outpatient/outPatientRefund?outPatientId={o}", out).getString("data"));
        // Status 11 is what the order holds once the refund is started and before the platform's
        // refund notice.
        assertEquals(11, jdbc.queryForObject("select status from op_business_order where out_patient_id = ?", Integer.class, out));
        // The stub platform's view of the order lists each refund it was asked for; here the first
        // one carries the whole 25.00.
        JSONObject refund = platformOrder(out).getJSONArray("refunds").getJSONObject(0);
        // compareTo ignores scale, so 25 and 25.00 compare equal where equals would not.
        assertEquals(0, new BigDecimal("25.00").compareTo(refund.getBigDecimal("refundAmount")));

        // settle makes the platform finish the refund; the notice that follows moves the order to
        // status 4, which await polls for.
        settle("settleRefund", out);
        assertEquals(4, await(() -> jdbc.queryForObject("select status from op_business_order where out_patient_id = ?", Integer.class, out), 4));
        // The refund notice stores the platform's outRefundNo as bank_trade_no on the payment row
        // whose pay_bill_no is the refundNo.
        assertEquals(refund.getString("outRefundNo"), jdbc.queryForObject("select bank_trade_no from op_recharge_payment_order"
                + " where out_patient_id = ? and pay_bill_no = ?", String.class, out, refund.getString("refundNo")));
        // The refund bill is keyed by refund_no and records the whole 25.
        assertEquals(25.0, jdbc.queryForObject("select refund_amount from service_pay_bill where refund_no = ?", Double.class, refund.getString("refundNo")));
        // Nothing is left to refund at the platform.
        assertEquals("发起退款失败", get("/api/v1/outpatient/outPatientRefund?outPatientId={o}", out).getString("msg"));
        // The failed refund leaves the refunded order as it is.
        assertEquals(4, jdbc.queryForObject("select status from op_business_order where out_patient_id = ?", Integer.class, out));
    }

    @Test
    void aDepositRefundThatHisAsksForIsDoneByTheRefundNotice() throws Exception {
        // A deposit of 120 paid at the platform; 50 of it is refunded below.
        String seq = paidDeposit("120");
        // HIS names a deposit by its platform pay_bill_no, so the number is read through the pay
        // order join.
        String payBillNo = jdbc.queryForObject("select p.pay_bill_no from inpatient_payorder p join inpatient_deposit_detail d"
                + " on p.inpatient_deposit_id = d.id where d.order_seq = ?", String.class, seq);
        // With orderType 3 the number is taken as a deposit's pay_bill_no; code 1 means the refund
        // was started, and data holds the platform's refundNo.
        JSONObject res = post("/api/v1/refund/withdrawNumber", Map.of("orderType", "3", "sysAppointmentId", payBillNo, "refundMoney", "50"));
        assertEquals("1", res.getString("code"), res.toJSONString());
        assertEquals(res.getString("data"), platformOrder(seq).getJSONArray("refunds").getJSONObject(0).getString("refundNo"));
        // Until the refund notice arrives, the pay order carries this remark marking a
        // HIS-requested refund as pending.
        assertEquals("his调用退款订单，待退款", jdbc.queryForObject("select p.remark from inpatient_payorder p join inpatient_deposit_detail d"
                + " on p.inpatient_deposit_id = d.id where d.order_seq = ?", String.class, seq));

        settle("settleRefund", seq);
        // After settle, the deposit moves to status 4 and the refund bill holds 50, the part asked
        // for, not the 120 paid.
        assertEquals(4, await(() -> jdbc.queryForObject("select status from inpatient_deposit_detail where order_seq = ?", Integer.class, seq), 4));
        assertEquals(50.0, jdbc.queryForObject("select refund_amount from service_pay_bill where refund_no = ?", Double.class, res.getString("data")));
        // An unknown number and an unknown orderType each get their own message, so both fields
        // take part in the lookup.
        assertEquals("交易流水号有误,请核实", post("/api/v1/refund/withdrawNumber", Map.of("orderType", "3", "sysAppointmentId", "none",
                "refundMoney", "1")).getString("msg"));
        assertEquals("订单类型有误,请核实", post("/api/v1/refund/withdrawNumber", Map.of("orderType", "4", "sysAppointmentId", payBillNo,
                "refundMoney", "1")).getString("msg"));
    }

    @Test
    void hisRefundsOutpatientAndDepositOrdersWithinWhatWasPaid() throws Exception {
        String out = paidOutpatientOrder("A2102");
        // Asks for 10.00 of the 25 paid, with a fresh serial number.
        Map<String, String> body = Map.of("tradeNo", "t", "refundSerialNo", id("RS"), "refundFee", "10.00", "payChannel", "WECHAT",
                "transType", "3", "orderNo", out);
        // A refund of 99 against the 25 paid is refused by message before any refund reaches the
        // platform.
        assertEquals("退款失败，退费金额大于缴费金额！", post("/api/v1/refund", Map.of("body", Map.of("tradeNo", "t", "refundSerialNo", "r",
                "refundFee", "99", "payChannel", "WECHAT", "transType", "3", "orderNo", out))).getString("message"));
        // This route takes the request under a body key and reports success as issucess 1.
        JSONObject res = post("/api/v1/refund", Map.of("body", body));
        assertEquals("1", res.getString("issucess"), res.toJSONString());
        assertEquals(1, platformOrder(out).getJSONArray("refunds").size());
        // HIS asked for part of the 25 paid: the platform refunds that part only.
        assertEquals(0, new BigDecimal("10").compareTo(platformOrder(out).getJSONArray("refunds").getJSONObject(0).getBigDecimal("refundAmount")));
        // After a HIS refund, the outpatient payment row carries order_type 2.
        assertEquals(2, jdbc.queryForObject("select order_type from op_recharge_payment_order where out_patient_id = ?", Integer.class, out));

        String seq = paidDeposit("80");
        // The deposit route takes the same body shape, with transType 2 and the deposit's
        // order_seq as orderNo; 30 of the 80 paid is refunded.
        JSONObject deposit = post("/api/v1/refund/inHospitalRefundForHis", Map.of("body", Map.of("tradeNo", "t", "refundSerialNo", id("RS"),
                "refundFee", "30", "payChannel", "WECHAT", "transType", "2", "orderNo", seq)));
        assertEquals("1", deposit.getString("issucess"), deposit.toJSONString());
        assertEquals(0, new BigDecimal("30").compareTo(platformOrder(seq).getJSONArray("refunds").getJSONObject(0).getBigDecimal("refundAmount")));
        String other = paidOutpatientOrder("A2104");
        // A WECHAT-paid order asked to refund on ALIPAY is refused with the channel message.
        assertEquals("退款失败，支付渠道不匹配！", post("/api/v1/refund/outpatientRefundForHis", Map.of("body", Map.of("tradeNo", "t",
                "refundSerialNo", "r", "refundFee", "1", "payChannel", "ALIPAY", "transType", "3", "orderNo", other))).getString("message"));
        // HIS withdraws that order in two parts, under either order type, by the payment_history row its pay notice wrote.
        JSONObject withdrawn = post("/api/v1/refund/withdrawNumber", Map.of("orderType", "1", "sysAppointmentId", other, "refundMoney", "5"));
        // The 5 part is started under orderType 1, and its refundNo is the first refund the
        // platform lists for that order.
        assertEquals("1", withdrawn.getString("code"), withdrawn.toJSONString());
        assertEquals(platformOrder(other).getJSONArray("refunds").getJSONObject(0).getString("refundNo"), withdrawn.getString("data"));
        // The 20 part under orderType 2 also succeeds; together, 5 and 20 cover the 25 paid.
        assertEquals("1", post("/api/v1/refund/withdrawNumber", Map.of("orderType", "2", "sysAppointmentId", other, "refundMoney", "20")).getString("code"));
        // The regex needs both entries in order, 5 then 20, each followed by a pipe, in the
        // expcontent of the paid payment_history row of type 3.
        assertTrue(jdbc.queryForObject("select expcontent from payment_history where outtradeno = ? and type = 3 and paystatus = 2", String.class, other)
                .matches(".*HIS调用普通退款:5;\\|.*HIS调用普通退款:20;\\|"));
        // A transType outside those the routes accept, here 9, is refused.
        assertEquals("交易类型错误", post("/api/v1/refund", Map.of("body", Map.of("tradeNo", "t", "refundSerialNo", "r", "refundFee", "1",
                "payChannel", "WECHAT", "transType", "9", "orderNo", out))).getString("message"));
    }

    @Test
    void theRefundListenerFinishesARefundWhoseNoticeWasLost() throws Exception {
        // The refund is started but not settled, so the platform still holds it open.
        String out = paidOutpatientOrder("A2103");
        get("/api/v1/outpatient/outPatientRefund?outPatientId={o}", out);
        JSONObject order = platformOrder(out);
        String refundNo = order.getJSONArray("refunds").getJSONObject(0).getString("refundNo");
        // The message carries the order, its refundNo and the platform's dealTradeNo; the same
        // message is sent twice, before and after the platform refunds.
        Map<String, Object> message = Map.of("orderNo", out, "refundOrderNo", refundNo, "type", 4, "number", 8,
                "dealTradeNo", order.getString("dealTradeNo"), "totalAmount", 25, "payChannel", "WECHAT", "refundTime", System.currentTimeMillis());

        // Not yet refunded at the platform: the order stays as it is.
        rabbit.convertAndSend("wisdommedical_appointment_delayed_exchange_jy", "wisdommedical_appointment_delay_refund_routing_key_jy", JSON.toJSONString(message));
        // There is no change to await here, so a fixed second passes before the status is checked
        // to still be 11.
        Thread.sleep(1000);
        assertEquals(11, jdbc.queryForObject("select status from op_business_order where out_patient_id = ?", Integer.class, out));

        // The platform refunds, but its notice finds the callback busy and is dropped.
        redis.opsForValue().set("refund:callback:" + refundNo, "1");
        settle("settleRefund", out);
        redis.delete("refund:callback:" + refundNo);
        // Status 11 after settle shows the notice was dropped, and only the listener below can
        // finish the refund.
        assertEquals(11, jdbc.queryForObject("select status from op_business_order where out_patient_id = ?", Integer.class, out));

        // The platform now has the refund, so the same message completes it: status 4 and a refund
        // bill of 25 keyed by the refundNo.
        rabbit.convertAndSend("wisdommedical_appointment_delayed_exchange_jy", "wisdommedical_appointment_delay_refund_routing_key_jy", JSON.toJSONString(message));
        assertEquals(4, await(() -> jdbc.queryForObject("select status from op_business_order where out_patient_id = ?", Integer.class, out), 4));
        assertEquals(25.0, jdbc.queryForObject("select refund_amount from service_pay_bill where refund_no = ?", Double.class, refundNo));
    }

    @Test
    void appointmentsPaidAtThePlatformAreRefundedForThePatientAndForHis() throws Exception {
        // Two paid appointments (rows as the appointment pay notice leaves them) under the platform trade of a paid order.
        String seq = paidDeposit("30");
        String deal = platformOrder(seq).getString("dealTradeNo");
        String sys = id("SA");
        String recept = id("R");
        String other = id("SA");
        // Both appointments are paid 10.00 with status 7 and a visit date of tomorrow. The first
        // has its own recept id; the second uses its id as both keys.
        jdbc.update("insert into appointment_record (sys_appointment_id, recept_id, appoint_status, pay_amount, adm_date, pay_channel_code) values"
                + " (?, ?, 7, '10.00', ?, 'WECHAT'), (?, ?, 7, '10.00', ?, 'WECHAT')", sys, recept, LocalDate.now().plusDays(1).toString(),
                other, other, LocalDate.now().plusDays(1).toString());
        jdbc.update("insert into appointment_payorder (sys_appointment_id, deal_seq) values (?, ?), (?, ?)", sys, deal, other, deal);

        // The refund for the account finds the appointment by receptId and returns the refunded
        // fee, 10.00, in body.
        Map<String, Object> request = Map.of("transactionId", "T1", "body", Map.of("receptId", recept, "payChannel", "WECHAT", "regFee", "10.00"));
        JSONObject res = post("/api/v1/refund/appointmentRefundForAccount", request);
        assertEquals("1", res.getString("issucess"), res.toJSONString());
        assertEquals("10.00", res.getString("body"));
        // The platform refund is sent with a notify URL ending in the appointment refund callback,
        // which separates it from the deposit's own refunds.
        assertTrue(platformOrder(seq).getJSONArray("refunds").getJSONObject(0).getString("refundNotifyUrl").endsWith("/appointRefundCallBack"));
        assertEquals(6, jdbc.queryForObject("select appoint_status from appointment_record where sys_appointment_id = ?", Integer.class, sys));
        // The columns are turned into ints before comparing, so the check holds whatever numeric
        // type the driver returns for them.
        assertEquals(Map.of("refund_status", 2, "refund_channel_code", 2), jdbc.queryForMap("select refund_status, refund_channel_code"
                + " from appointment_payorder where sys_appointment_id = ?", sys).entrySet().stream().collect(
                java.util.stream.Collectors.toMap(Map.Entry::getKey, e -> ((Number) e.getValue()).intValue())));
        // The first refund changed status 7 to 6, so a repeat is refused.
        assertEquals("当前状态不能退款！", post("/api/v1/refund/appointmentRefundForAccount", request).getString("message"));
        assertEquals("退款失败，查询订单信息为空！", post("/api/v1/refund/appointmentRefundForAccount", Map.of("body", Map.of("receptId", "none")))
                .getString("message"));

        // Asking for 11 of the other appointment's 10 paid is refused.
        assertEquals("退款失败，退费金额大于缴费金额！", post("/api/v1/refund/withdrawNumber", Map.of("orderType", "1", "sysAppointmentId", other,
                "refundMoney", "11")).getString("msg"));
        // This 4 is the second refund on the shared trade, so its refundNo is at index 1 of the
        // platform's list.
        JSONObject withdrawn = post("/api/v1/refund/withdrawNumber", Map.of("orderType", "1", "sysAppointmentId", other, "refundMoney", "4"));
        assertEquals(platformOrder(seq).getJSONArray("refunds").getJSONObject(1).getString("refundNo"), withdrawn.getString("data"));
        // A withdrawal sets refund_status to 4, not the 2 that the account refund set.
        assertEquals(4, jdbc.queryForObject("select refund_status from appointment_payorder where sys_appointment_id = ?", Integer.class, other));
        assertEquals("交易流水号有误,请核实", post("/api/v1/refund/withdrawNumber", Map.of("orderType", "2", "sysAppointmentId", "none",
                "refundMoney", "1")).getString("msg"));

        // The platform refuses a refund beyond what is left of the trade (16 of 30): the appointment stays paid and can be refunded later.
        String third = id("SA");
        jdbc.update("insert into appointment_record (sys_appointment_id, recept_id, appoint_status, pay_amount, adm_date, pay_channel_code) values"
                + " (?, ?, 7, '20.00', ?, 'WECHAT')", third, third, LocalDate.now().plusDays(1).toString());
        jdbc.update("insert into appointment_payorder (sys_appointment_id, deal_seq) values (?, ?)", third, deal);
        // The trade has 30 - 10 - 4 = 16 left, so the platform refuses 20. The route answers
        // issucess 0, and the appointment keeps status 7.
        assertEquals("0", post("/api/v1/refund/appointmentRefundForAccount", Map.of("transactionId", "T2", "body", Map.of("receptId", third,
                "payChannel", "WECHAT", "regFee", "20.00"))).getString("issucess"));
        assertEquals(7, jdbc.queryForObject("select appoint_status from appointment_record where sys_appointment_id = ?", Integer.class, third));
        // The HIS withdrawal of the same 20 is refused as well and leaves refund_status null, so
        // nothing marks the appointment as refunding.
        assertEquals("发起退款失败", post("/api/v1/refund/withdrawNumber", Map.of("orderType", "1", "sysAppointmentId", third, "refundMoney", "20"))
                .getString("msg"));
        assertEquals(7, jdbc.queryForObject("select appoint_status from appointment_record where sys_appointment_id = ?", Integer.class, third));
        assertEquals(null, jdbc.queryForObject("select refund_status from appointment_payorder where sys_appointment_id = ?", Integer.class, third));
    }

    @Test
    void theCashierRefundListenerMarksTheAppointmentRefundedOnceTheCashierHasTheRefund() throws Exception {
        // A card recharge paid at the cashier and refunded there under a trace that the appointment keeps, as the refund's sender does.
        JSONObject recharge = post("/iCard/recharge", Map.of("payType", "0", "cardNo", "C0002", "money", "5.00", "patientName", "李小红",
                "openId", "oX2")).getJSONObject("data");
        // payAt completes the recharge of 5.00 at the cashier stub, so a card_pay_order with a
        // deal_seq exists for the refund.
        payAt(recharge.getString("payUrl"));
        RefundReq refund = new RefundReq();
        refund.setOutTradeNo(jdbc.queryForObject("select deal_seq from card_pay_order where sys_id = ?", String.class, recharge.getString("sysId")));
        // totalFee is in cents: 5.00 recharged gives 500.
        refund.setTotalFee("500");
        refund.setCardNo("C0002");
        refund.setTrace(id("TR"));
        // resultCode 0 means the cashier accepted the refund under this trace.
        assertEquals("0", encryptUtils.encrypt("004", Map.of("refundReq", refund), STUB + "/sf/refund", HisPayRes.class).getResultCode());
        String sys = id("SA");
        String lost = id("TR");
        // Both rows hold status 6. The first keeps the trace the cashier knows; the second uses a
        // fresh trace the cashier never saw, as its own id too.
        jdbc.update("insert into appointment_record (sys_appointment_id, return_transation_id, appoint_status) values (?, ?, 6), (?, ?, 6)",
                sys, refund.getTrace(), lost, lost);

        rabbit.convertAndSend("wisdommedical_appointment_delayed_exchange", "wisdommedical_appointment_refund_routing_key", refund.getTrace());
        // For a trace the cashier holds as refunded, the listener moves the appointment to status
        // 8.
        assertEquals(8, await(() -> jdbc.queryForObject("select appoint_status from appointment_record where sys_appointment_id = ?", Integer.class, sys), 8));

        // A trace the cashier does not know, on its 20th query: the count is cleared and the appointment stays as it is.
        redis.opsForValue().set("ORDER_QUERY_TIMES:" + lost, "19");
        rabbit.convertAndSend("wisdommedical_appointment_delayed_exchange", "wisdommedical_appointment_refund_routing_key", lost);
        // await polls until the count key is gone, then status 6 confirms the unknown trace
        // changed nothing.
        assertEquals(false, await(() -> redis.hasKey("ORDER_QUERY_TIMES:" + lost), false));
        assertEquals(6, jdbc.queryForObject("select appoint_status from appointment_record where sys_appointment_id = ?", Integer.class, lost));
    }

    /** An outpatient order paid at the platform whose pay notice found it busy (held in another state) and changed nothing. */
    private String paidWithoutNotice(String admId) {
        String out = placedOutpatientOrder(admId);
        // Status 1 holds only while pay(out) runs, so its notice finds the order busy. Resetting
        // to 0 leaves the order unpaid locally though the platform holds it paid.
        jdbc.update("update op_business_order set status = 1 where out_patient_id = ?", out);
        pay(out);
        jdbc.update("update op_business_order set status = 0 where out_patient_id = ?", out);
        return out;
    }

    /**
     * One order's status and receipt joined with its payment row, returned as a map so whole rows
     * can be compared.
     */
    private Map<String, Object> outpatientRow(String out) {
        return jdbc.queryForMap("select o.status, o.receipt_id, p.pay_status, p.pay_bill_no from op_business_order o"
                + " join op_recharge_payment_order p on p.out_patient_id = o.out_patient_id where o.out_patient_id = ?", out);
    }

    @Test
    void thePayOrderListenerReplaysTheCallbackOfAnOrderHisHoldsAsPaidOnly() throws Exception {
        // Three orders of one visit: one never paid, one paid whose Redis entry is gone, one paid whose notice was lost.
        String unpaid = placedOutpatientOrder("A2105");
        // Both paid orders belong to visit A2105 with the unpaid one; keyless then loses its Redis
        // entry, keyed by its out_patient_id.
        String keyless = paidWithoutNotice("A2105");
        String out = paidWithoutNotice("A2105");
        redis.delete(keyless);
        // Taken before any message, so the unpaid row can later be compared field by field.
        Map<String, Object> before = outpatientRow(unpaid);
        for (String id : new String[] {unpaid, keyless, out}) {
            // Sent through the default exchange, whose routing key is the queue name; each message
            // names an order with mark 3.
            rabbit.convertAndSend("", "wisdommedical.appointment.pay_ycsrmyy", "{\"orderId\":\"" + id + "\",\"mark\":\"3\"}");
        }
        // The order whose notice was lost ends at status 2, with an RC receipt and the platform's
        // tradeNo as pay_bill_no, and its Redis entry removed.
        assertEquals(2, await(() -> outpatientRow(out).get("status"), 2));
        assertTrue(String.valueOf(outpatientRow(out).get("receipt_id")).startsWith("RC"));
        assertEquals(platformOrder(out).getString("tradeNo"), outpatientRow(out).get("pay_bill_no"));
        assertEquals(false, redis.hasKey(out));
        // The one listener took the messages in turn: the first two changed nothing.
        assertEquals(before, outpatientRow(unpaid));
        // Without its Redis entry, the paid order stays at status 0 though the platform holds it
        // paid.
        assertEquals(0, outpatientRow(keyless).get("status"));
    }
}
