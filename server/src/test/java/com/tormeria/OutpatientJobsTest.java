/*
 * Tests the program's outpatient, inpatient, refund-record and HIS-facing endpoints, checking both
 * the JSON answers and the database rows the calls write. Some tests read data HIS already holds
 * for cards such as C0001, C0002 and Z0001 and their visits. Others seed rows through jdbc under
 * ids from id(), so they stay apart from each other. Calls that need the organId header go through
 * organPost; plain post and get are used for the rest. The last test takes a merged bill from
 * getPayItem through outpatientPayment and the platform's pay notice, then polls the database
 * until HIS has confirmed it.
 */
package com.tormeria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Outpatient payment, inpatient deposit, order, refund and HIS-outreach jobs against the stand-in HIS. */
class OutpatientJobsTest extends OrderFlows {

    @Test
    void unpaidVisitsAreMergedAndBillsOfAnUnknownVisitFail() {
        // Card C0001's unpaid visits at HIS, as the program groups them.
        JSONObject res = organPost("/api/v1/outpatient/getAdmission", Map.of("cardId", "1001", "cardNo", "C0001",
                "organCode", "H0001", "channelCode", "USER_APPLETS"));
        JSONArray visits = res.getJSONArray("data");
        // Two entries come back: A1001 with A1002 merged into its admIds, and A1003 on its own.
        assertEquals(2, visits.size(), res.toJSONString());
        assertEquals("A1001", visits.getJSONObject(0).getString("admId"));
        assertEquals("[\"A1001\",\"A1002\"]", visits.getJSONObject(0).getJSONArray("admIds").toJSONString());
        assertEquals("A1003", visits.getJSONObject(1).getString("admId"));

        // An unknown card answers the no-visit message, not an empty list.
        assertEquals("暂无就诊记录", organPost("/api/v1/outpatient/getAdmission", Map.of("cardId", "9", "cardNo", "C9999",
                "organCode", "H0001", "channelCode", "USER_APPLETS")).getString("msg"));
        // Asking for the bill of a visit HIS does not know fails with a message.
        assertEquals("获取门诊收费项目失败！", organPost("/api/v1/outpatient/getPayItem", Map.of("cardNo", "C0001", "admId", "A9999",
                "organCode", "H0001", "channelCode", "USER_APPLETS", "admDate", "2024-01-01")).getString("msg"));

        // The medicare ledger of visit A1003 is returned only for patient C0001. Another patient
        // gets null data.
        JSONObject yb = organPost("/api/v1/outpatient/getYbAdmission", Map.of("admid", "A1003", "patientId", "C0001"));
        assertEquals("60.00", yb.getJSONObject("data").getJSONArray("ledgers").getJSONObject(0).getString("ledgerFee"));
        assertEquals(null, organPost("/api/v1/outpatient/getYbAdmission", Map.of("admid", "A1003", "patientId", "C0002")).get("data"));
    }

    @Test
    void hisPayRecordsDetailGuideAndPriceList() {
        // A payment settled at the HIS counter (the HIS front's confirm call) for the second patient's bill.
        JSONObject paid = JSONObject.parseObject(rest.postForObject(STUB + "/his-front/outpatientPayment/comfirmPayReal",
                Map.of("transactionId", "t1", "body", Map.of("id", "A2001",
                "amount", "18.00", "flowNo", id("F"), "cardNo", "C0002")), String.class));
        // The receipt id HIS answers for this settlement is the key for the record, detail and
        // guide lookups below.
        String receipt = paid.getJSONObject("body").getString("receiptId");

        JSONArray records = organPost("/api/v1/outpatient/getPayRecordList", Map.of("cardNo", "C0002")).getJSONArray("data");
        // The check runs on raw JSON text, so the keys must come out in the order admId, amount,
        // payTime.
        assertTrue(records.toJSONString().contains("{\"admId\":\"A2001\",\"amount\":\"18.00\",\"payTime\":\""), records.toJSONString());
        assertTrue(records.toJSONString().contains("\"receiptId\":\"" + receipt + "\""));
        // A card with no records gets an empty array, written as "[]".
        assertEquals("[]", organPost("/api/v1/outpatient/getPayRecordList", Map.of("cardNo", "C9999")).getString("data"));

        JSONArray items = organPost("/api/v1/outpatient/getPayRecordDetail", Map.of("invoiceNo", receipt, "admId", "A2001")).getJSONArray("data");
        assertEquals("小儿感冒颗粒", items.getJSONObject(0).getString("desc"));

        JSONObject guide = organPost("/api/v1/outpatient/getGuideInfo", Map.of("cardNo", "C0002", "settleNo", receipt)).getJSONObject("data");
        assertEquals("李小红", guide.getJSONObject("patientInfo").getString("patientName"));
        assertEquals("2001", guide.getJSONObject("guideDrugVO").getString("billNo"));
        // The guide for one card's settlement, asked under another card, gives null data.
        assertEquals(null, organPost("/api/v1/outpatient/getGuideInfo", Map.of("cardNo", "C0001", "settleNo", receipt)).get("data"));

        JSONObject prices = organPost("/api/v1/outpatient/getPublicProjectPrice", Map.of()).getJSONObject("data");
        assertEquals("A01", prices.getString("hospAreaCode"));
        // The public price list holds 14 items.
        assertEquals(14, prices.getJSONArray("items").size());
    }

    /** An outpatient order as outpatientPayment leaves it once paid: order, two detail rows, a paid pay row. */
    private String paidOrder(String cardNo) {
        // Rows as if a paid outpatient order were stored: status 3 and money 45.00.
        String out = id("OP");
        jdbc.update("insert into op_business_order (out_patient_id, organ_code, adm_id, adm_time, dept_name, doc_name, patient_name, patient_gender,"
                + " card_no, status, money, receipt_id, create_time) values (?, 'H0001', 'A1001', '2024-05-01', '内科', '张医生', '王小明', 1, ?, 3, 45.00, 'RC1', now())", out, cardNo);
        // The two detail rows sum to 25.00 + 20.00 = 45.00, the order's money, and carry item
        // types '1' and '2'.
        jdbc.update("insert into op_business_order_detail (out_patient_id, item_id, item_name, item_type, quantity, unit, price, money) values"
                + " (?, 'I1001', '阿莫西林胶囊', '1', 2, '盒', 12.50, 25.00), (?, 'I1003', '血常规', '2', 1, '次', 20.00, 20.00)", out, out);
        jdbc.update("insert into op_recharge_payment_order (out_patient_id, order_type, pay_status, deal_money, payment_seq, deal_seq, create_time)"
                + " values (?, 1, 1, 45.00, 'WECHAT', 'D1', now())", out);
        return out;
    }

    @Test
    void myOutpatientOrdersDetailAndPaySuccessInfo() {
        // A fresh card number means only the two orders written below match it.
        String card = id("C");
        String out = paidOrder(card);
        paidOrder(card);
        JSONArray orders = organPost("/api/v1/outpatient/getOutpatientPaymentOrder", Map.of("cardNo", card)).getJSONArray("data");
        assertEquals(2, orders.size());
        assertEquals("45.00", orders.getJSONObject(0).getString("amount"));
        // the orders the program places (two of the unpaid visit A1003 of card id 1001) are found by the card id the app sends
        List<String> placed = new ArrayList<>();
        // Two orders for visit A1003 of card id 1001, each placed by getPayItem and then sent to
        // outpatientPayment.
        for (int i = 0; i < 2; i++) {
            placed.add(organPost("/api/v1/outpatient/getPayItem", Map.of("cardId", "1001", "cardNo", "C0001", "patientId", "P0001", "admId", "A1003",
                    "admIds", List.of("A1003"), "admDate", "2024-05-01", "organCode", "H0001", "channelCode", "USER_APPLETS"))
                    .getJSONObject("data").getString("outPatientId"));
            organPost("/api/v1/outpatient/outpatientPayment", Map.of("outPatientId", placed.get(i), "payType", "JSAPI", "payChannel", "WECHAT",
                    "openId", "o1", "userId", "U1", "channelCode", "USER_APPLETS", "admDate", "2024-05-01"));
        }
        JSONArray byCard = organPost("/api/v1/outpatient/getOutpatientPaymentOrder", Map.of("cardId", "1001")).getJSONArray("data");
        // containsAll rather than equality, because other orders may exist under card id 1001.
        assertTrue(byCard.stream().map(o -> ((JSONObject) o).getString("outPatientId")).collect(Collectors.toList()).containsAll(placed),
                byCard.toJSONString());
        // An unknown card id gets an empty array.
        assertEquals("[]", organPost("/api/v1/outpatient/getOutpatientPaymentOrder", Map.of("cardId", "9999")).getString("data"));

        JSONObject detail = organPost("/api/v1/outpatient/getOutpatientPaymentOrderDetail", Map.of("outPatientId", out, "channelName", "小程序")).getJSONObject("data");
        assertEquals("45.00", detail.getString("amount"));
        // Both detail rows come back in the first group of payItemResVoList.
        assertEquals(2, detail.getJSONArray("payItemResVoList").getJSONObject(0).getJSONArray("items").size());
        assertEquals("门诊缴费订单详情查询失败！", organPost("/api/v1/outpatient/getOutpatientPaymentOrderDetail",
                Map.of("outPatientId", "none", "channelName", "小程序")).getString("msg"));
        // A missing channelName is refused before the lookup.
        assertEquals("渠道名称不能为空", organPost("/api/v1/outpatient/getOutpatientPaymentOrderDetail", Map.of("outPatientId", out)).getString("msg"));

        JSONObject info = get("/api/v1/outpatient/getPaySuccessInfo?outPatientId={id}", out).getJSONObject("data");
        assertEquals("微信支付", info.getString("paymentSeqName"));
        // itemType holds one entry per distinct item type of the order, here 2.
        assertEquals(2, info.getJSONArray("itemType").size());
        assertEquals("获取门诊缴费成功订单信息失败", get("/api/v1/outpatient/getPaySuccessInfo?outPatientId=none").getString("msg"));
        // Refunding an unknown order answers the no-refundable-order message.
        assertEquals("没有查到可退款订单", get("/api/v1/outpatient/outPatientRefund?outPatientId=none").getString("msg"));
    }

    @Test
    void inpatientAdmissionDepositsFeesAndDepositOrder() {
        // The same request map serves the admission, deposit and fee queries for inpatient Z0001.
        Map<String, String> z1 = Map.of("cardNo", "Z0001", "inHospNo", "Z0001", "organId", "H0001", "organCode", "H0001",
                "hospitalCode", "H0001", "channelCode", "USER_APPLETS");
        JSONObject adm = post("/api/v1/inHospital/getInpAdmissionList", z1).getJSONArray("data").getJSONObject(0);
        assertEquals("王小明", adm.getString("patientName"));
        // 255.50 is also the fee total below and the amount subtracted from the deposit when
        // computing the balance.
        assertEquals("255.50", adm.getString("totalMoney"));
        assertTrue(post("/api/v1/inHospital/getInpAdmissionList", Map.of("cardNo", "Z9", "organId", "H0001", "organCode", "H0001",
                "hospitalCode", "H0001", "channelCode", "USER_APPLETS")).getJSONArray("data").isEmpty());
        // A request without channelCode is refused.
        assertEquals("渠道编号不能为空", post("/api/v1/inHospital/getInpAdmissionList", Map.of("cardNo", "Z0001", "organCode", "H0001", "hospitalCode", "H0001")).getString("msg"));

        JSONObject deposits = post("/api/v1/inHospital/getInHospRechargeDetail", z1).getJSONObject("data");
        // A lower bound only, since the deposit total is not pinned to an exact value.
        assertTrue(deposits.getBigDecimal("detailTotalMoney").compareTo(new java.math.BigDecimal("800")) >= 0);
        JSONArray list = deposits.getJSONArray("detailRechargeList");
        // The newest deposit comes first. Comparing the timestamps as strings works because they
        // share one format.
        assertTrue(list.getJSONObject(0).getString("prePayDateTime").compareTo(list.getJSONObject(1).getString("prePayDateTime")) > 0);

        JSONObject fees = post("/api/v1/inHospital/getHospitalOrderItems", z1).getJSONObject("data");
        assertEquals("255.50", fees.getString("totalMoney"));
        assertEquals(2, fees.getJSONArray("ihHospitalOrderFreeTypeVoList").size());
        assertEquals("无费用清单明细列表", post("/api/v1/inHospital/getHospitalOrderItems", Map.of("inHospNo", "Z0001", "freeDate", "2000-01-01",
                "organId", "H0001")).getString("msg"));

        // A 200 deposit order for Z0001, created but not paid.
        JSONObject order = post("/api/v1/inHospital/inHospDepositCreateOrder", Map.of("inHospNo", "Z0001", "organId", "H0001",
                "rechargeMoney", "200", "patientId", "P0001", "channelCode", "USER_APPLETS")).getJSONObject("data");
        String seq = order.getString("orderSeq");
        // The stored pre_money_balance equals the admission's depost minus the 255.50 in fees.
        assertEquals(new java.math.BigDecimal(adm.getString("depost")).subtract(new java.math.BigDecimal("255.50")).compareTo(
                jdbc.queryForObject("select pre_money_balance from inpatient_deposit_detail where order_seq = ?", java.math.BigDecimal.class, seq)), 0);
        // Creating the order writes exactly one pay order row for the deposit row.
        assertEquals(1, jdbc.queryForObject("select count(*) from inpatient_payorder p join inpatient_deposit_detail d"
                + " on p.inpatient_deposit_id = d.id where d.order_seq = ?", Integer.class, seq));
        assertEquals("200.00", get("/api/v1/inHospital/getOrderDetail?orderSeq={s}", seq).getJSONObject("data").getString("rechargeMoney"));
        // A negative amount is refused, and so is an admission number HIS does not know.
        assertEquals("预交金金额不正确,创建订单失败", post("/api/v1/inHospital/inHospDepositCreateOrder", Map.of("inHospNo", "Z0001",
                "organId", "H0001", "rechargeMoney", "-5")).getString("msg"));
        assertEquals("通过住院号未获取到住院信息,创建订单失败", post("/api/v1/inHospital/inHospDepositCreateOrder", Map.of("inHospNo", "Z9",
                "organId", "H0001", "rechargeMoney", "5")).getString("msg"));
        // the card number finds the admission at HIS, but names no admission: no order is made for it
        assertEquals("通过住院号未获取到住院信息,创建订单失败", post("/api/v1/inHospital/inHospDepositCreateOrder", Map.of("inHospNo", "C0001",
                "organId", "H0001", "rechargeMoney", "5", "patientId", "P0001", "channelCode", "USER_APPLETS")).getString("msg"));
        // The refused request leaves no deposit row under admission_no C0001.
        assertEquals(0, jdbc.queryForObject("select count(*) from inpatient_deposit_detail where admission_no = 'C0001'", Integer.class));
    }

    @Test
    void depositAmountsAreSetPerHospital() {
        // A fresh organ that already has '100,200' as its amounts.
        String organ = id("H");
        jdbc.update("insert into deposit_set (moneys, organ_code) values ('100,200', ?)", organ);
        // setDeposit replaces the organ's amounts. The list answers them as a single comma-joined
        // string.
        assertEquals("1", post("/DepositConfig/setDeposit", Map.of("moneys", "300,500,1000", "organCode", organ)).getString("code"));
        assertEquals("[\"300,500,1000\"]", get("/api/v1/inHospital/getMoneysList?hospitalCode={o}", organ).getString("data"));
        // A hospital with no amounts gets an empty list.
        assertEquals("[]", get("/api/v1/inHospital/getMoneysList?hospitalCode=none").getString("data"));
        // the hospital's own amounts are seeded, so setting them is kept
        assertEquals("1", post("/DepositConfig/setDeposit", Map.of("moneys", "200,400,800", "organCode", "H0001")).getString("code"));
        assertEquals("[\"200,400,800\"]", get("/api/v1/inHospital/getMoneysList?hospitalCode=H0001").getString("data"));
        // A hospitalCode of a single space is refused with the code message.
        assertEquals("请传入正确的医院编码！", get("/api/v1/inHospital/getMoneysList?hospitalCode= ").getString("msg"));
    }

    @Test
    void refundRecordsOfAnOrderCarryTheirFields() {
        String out = id("OP");
        String deal = id("D");
        // The bill_type 1 payment row links the order to its deal trade number.
        jdbc.update("insert into service_pay_bill (bill_type, out_trade_no, deal_trade_no, status) values (1, ?, ?, 2)", out, deal);
        // Two bill_type 2 refund rows share that deal number and are found through it.
        jdbc.update("insert into service_pay_bill (bill_type, deal_trade_no, refund_no, out_refund_no, refund_amount, trade_status, status)"
                + " values (2, ?, 'R1', ?, 10.5, 'SUCCESS', 4), (2, ?, 'R2', ?, 4.5, 'SUCCESS', 4)", deal, out + "-1", deal, out + "-2");
        JSONObject answer = get("/api/v1/refund/getRefundRecords?outPatientId={o}", out);
        assertEquals("1", answer.getString("code"), answer.toJSONString());
        JSONArray records = answer.getJSONArray("data");
        assertEquals(2, records.size());
        // 10.5 + 4.5 is exactly 15.0 as a double, so the sum can be compared directly.
        assertEquals(15.0, records.getJSONObject(0).getDoubleValue("refundAmount") + records.getJSONObject(1).getDoubleValue("refundAmount"));
        assertTrue(records.toJSONString().contains("\"refundNo\":\"R1\""));
    }

    @Test
    void hisQueriesAnAppointmentOrderWithASignedCall() {
        String sys = id("SA");
        // A paid appointment in status 7 whose pay trade number is sys + "-T".
        jdbc.update("insert into appointment_record (sys_appointment_id, appoint_status, pay_transation_id, pay_channel_code, pay_amount, pay_accdate)"
                + " values (?, 7, ?, 'WECHAT', '10.00', '2024-05-01 10:00:00')", sys, sys + "-T");
        // transType "0" with tradeNo finds the order. issucess is the key the program answers
        // under.
        JSONObject res = post("/api/v1/queryOrder", Map.of("head", signedHead("queryOrder"), "body", Map.of("tradeNo", sys + "-T", "transType", "0")));
        assertEquals("1", res.getString("issucess"), res.toJSONString());
        assertEquals(sys, res.getJSONObject("body").getString("orderNo"));
        assertEquals("10.00", res.getJSONObject("body").getString("payAmount"));

        // An unknown orderNo gives the not-found message, and transType "3" gives the unknown-type
        // message.
        assertEquals("未查询到订单！", post("/api/v1/queryOrder", Map.of("head", signedHead("queryOrder"),
                "body", Map.of("orderNo", "none", "transType", "1"))).getString("message"));
        assertEquals("交易类型不存在", post("/api/v1/queryOrder", Map.of("head", signedHead("queryOrder"),
                "body", Map.of("orderNo", sys, "transType", "3"))).getString("message"));
        // A replaced sign fails head verification regardless of the body.
        JSONObject forged = signedHead("queryOrder");
        forged.put("sign", "0");
        assertEquals("校验不通过，请求参数传输异常！", post("/api/v1/queryOrder", Map.of("head", forged, "body", Map.of("orderNo", sys, "transType", "0")))
                .getString("message"));
    }

    @Test
    void insuranceOrderStatusOfAnIdNumber() {
        String idNo = id("ID");
        String out = id("OT");
        // A type-1 row with paystatus 2 under a fresh id number.
        jdbc.update("insert into payment_history (idno, outtradeno, status, paystatus, type) values (?, ?, 3, 2, 1)", idNo, out);
        // getStatus answers the row's outtradeno, an empty string for an unknown idNo, and a
        // message when idNo is missing.
        assertEquals(out, post("/api/pay/v1/getStatus", Map.of("idNo", idNo)).getString("data"));
        assertEquals("", post("/api/pay/v1/getStatus", Map.of("idNo", "none")).getString("data"));
        assertEquals("---->>参数不能为空", post("/api/pay/v1/getStatus", Map.of()).getString("msg"));
    }

    @Test
    void anAppointmentIsRefundableUntilHisHasSettledItsPayment() {
        String sys = id("SA");
        // An appointment in status 15 whose pay trade number equals its own id.
        jdbc.update("insert into appointment_record (sys_appointment_id, appoint_status, patient_name, pay_transation_id) values (?, 15, '王小明', ?)", sys, sys);
        JSONObject check = get("/api/v1/order/checkOrderWhetherRefund?sysAppointmentId={s}&cardNo=C0001&payBillNo={s}&transType=0", sys, sys).getJSONObject("data");
        assertEquals("王小明", check.getString("patientName"));
        // The check answers appointStatus 11 and refundFlag "1" while HIS holds no payment for it.
        assertEquals(11, check.getIntValue("appointStatus"), check.toJSONString());
        assertEquals("1", check.getString("refundFlag"));

        // HIS settles a payment under that platform trade number: now it holds the money.
        rest.postForObject(STUB + "/his-front/outpatientPayment/comfirmPayReal", Map.of("body",
                Map.of("id", "A2002", "amount", "30.00", "flowNo", id("F"), "respmsg", Map.of("posid", sys))), String.class);
        // Once HIS has settled a payment whose posid is sys, refundFlag is "0" and the settled
        // 30.00 is answered.
        JSONObject settled = get("/api/v1/order/checkOrderWhetherRefund?sysAppointmentId={s}&cardNo=C0001&payBillNo={s}", sys, sys).getJSONObject("data");
        assertEquals("0", settled.getString("refundFlag"));
        assertEquals("30.00", settled.getString("rechargeMoney"));
        // Card C9 makes the live lookup fail, and an unknown id has no record at all.
        assertEquals("查询实时订单异常", get("/api/v1/order/checkOrderWhetherRefund?sysAppointmentId={s}&cardNo=C9&payBillNo=x", sys).getString("msg"));
        assertEquals("查询订单记录不存在", get("/api/v1/order/checkOrderWhetherRefund?sysAppointmentId=none").getString("msg"));
    }

    @Test
    void mergedVisitBillsArePaidAndConfirmedAtHisByThePayNotice() throws Exception {
        // Visits A2003 and A2004 are billed together. Their combined amount is 37.00.
        JSONObject bill = organPost("/api/v1/outpatient/getPayItem", Map.of("cardId", "1002", "cardNo", "C0002", "patientId", "P0002",
                "admId", "A2003", "admIds", java.util.List.of("A2003", "A2004"), "admDate", "2024-05-01", "organCode", "H0001",
                "channelCode", "USER_APPLETS")).getJSONObject("data");
        assertEquals("37.00", bill.getString("amount"), bill.toJSONString());
        String out = bill.getString("outPatientId");
        JSONObject pay = organPost("/api/v1/outpatient/outpatientPayment", Map.of("outPatientId", out, "payType", "JSAPI",
                "payChannel", "WECHAT", "openId", "o1", "userId", "U1", "channelCode", "USER_APPLETS", "admDate", "2024-05-01"));
        // The pay answer carries the WeChat pay string containing prepay_id.
        assertTrue(pay.getString("data").contains("prepay_id="), pay.toJSONString());
        // Each visit's bill number is kept joined by "|" in visit order.
        assertEquals("CF2003|YJ2004", jdbc.queryForObject("select his_yb_medorgord from op_business_order where out_patient_id = ?", String.class, out));
        // Each detail row keeps the prescription number of its own visit.
        assertEquals(List.of("2003", "2004"), jdbc.queryForList("select prescription_no from op_business_order_detail where out_patient_id = ?"
                + " order by item_id", String.class, out));
        // After the notice, the program confirms at HIS on its own. The loop polls up to 50 × 100
        // ms, about 5 s, for the remark.
        pay(out);
        String status = null;
        for (int i = 0; i < 50 && !"已支付".equals(status); i++) {
            Thread.sleep(100);
            status = jdbc.queryForObject("select remark from op_business_order where out_patient_id = ?", String.class, out);
        }
        assertEquals("已支付", status);
        // The receipt id HIS gives at confirmation is stored on the order.
        assertTrue(jdbc.queryForObject("select receipt_id from op_business_order where out_patient_id = ?", String.class, out).startsWith("RC"));
        // Paying an unknown outPatientId is refused with the expired-order message.
        assertEquals("该订单已失效，请重新操作下单！", organPost("/api/v1/outpatient/outpatientPayment", Map.of("outPatientId", "none",
                "payType", "JSAPI", "payChannel", "WECHAT")).getString("msg"));
    }
}
