/*
 * Tests the admin order lists and export, HIS's signed daily-bill calls, the insurance refund
 * endpoint and the bill lookups by receipt. Most tests seed rows through jdbc and then read them
 * back over HTTP. outpatientOrder writes an order, one detail row and a paid pay row under a fresh
 * id, so each test builds its own orders apart from other rows. Daily totals are checked as the
 * difference between a call before and a call after seeding, because other tests also add orders
 * for H0001 today. Refund tests post to orderRefunds, then check both the answer and the rows it
 * changed.
 */
package com.tormeria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.excel.EasyExcel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.hutool.core.date.DateUtil;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/** Admin order lists and export, HIS's daily bills, insurance order refunds and the bills by receipt. */
class OrderRecordJobsTest extends OrderFlows {

    /** An outpatient order of the organ in the given status, with one detail row; its outPatientId. */
    private String outpatientOrder(String organ, int status, String money, String receipt) {
        // id() appends System.nanoTime() to the prefix, so each call gives this order its own
        // out_patient_id.
        String out = id("OP");
        // Only organ, status, money and receipt_id vary between calls. The fixed id_card
        // 110101199001011237 is the value the admin list later masks.
        jdbc.update("insert into op_business_order (out_patient_id, organ_code, adm_id, adm_time, dept_name, doc_name, patient_name, patient_gender,"
                + " patient_age, id_card, card_no, status, money, receipt_id, pay_time, create_time) values (?, ?, 'A1001', '2024-05-01', '内科', '张医生',"
                + " '王小明', 1, '35', '110101199001011237', 'C0001', ?, ?, ?, now(), now())", out, organ, status, money, receipt);
        // The single detail row is 2 × 12.50 = 25.00 whatever the order's money is. The detail
        // endpoint reads its item name from here.
        jdbc.update("insert into op_business_order_detail (out_patient_id, item_id, item_name, item_type, quantity, unit, price, money) values"
                + " (?, 'I1001', '阿莫西林胶囊', '1', 2, '盒', 12.50, 25.00)", out);
        // order_type 1 with pay_status 1 is the payment row. Its pay_bill_no of out + "-P" is what
        // the detail bill and the receipt lookup answer as the bank serial number.
        jdbc.update("insert into op_recharge_payment_order (out_patient_id, order_type, pay_status, deal_money, payment_seq, pay_bill_no, create_time)"
                + " values (?, 1, 1, ?, 'WECHAT', ?, now())", out, money, out + "-P");
        return out;
    }

    @Test
    void adminOrderListsDetailAndExport() throws Exception {
        // A fresh organ code means the list totals count only the three orders this test writes.
        String organ = id("H");
        String paid = outpatientOrder(organ, 2, "25.00", null);
        outpatientOrder(organ, 1, "10.00", null);
        outpatientOrder(organ, 0, "7.00", null);
        // A page size of 2 over three orders gives total 3 and totalPages 2, since 3/2 is rounded
        // up.
        JSONObject all = get("/api/v1/order/getOutPatientOrderList?hospitalCode={o}&pageNum=1&pageSize=2", organ).getJSONObject("data");
        assertEquals(3, all.getIntValue("total"));
        assertEquals(2, all.getIntValue("totalPages"));
        // paidCount 2 and paidAmount 35.00 = 25.00 + 10.00 show that both status 2 and status 1
        // count as paid. The 7.00 order in status 0 is counted only in noPaidAmount.
        assertEquals(2, all.getIntValue("paidCount"));
        // compareTo is used instead of equals so that a scale difference such as 35 versus 35.00
        // does not fail the check.
        assertEquals(0, new BigDecimal("35.00").compareTo(all.getBigDecimal("paidAmount")));
        assertEquals(0, new BigDecimal("7.00").compareTo(all.getBigDecimal("noPaidAmount")));
        JSONObject unpaid = get("/api/v1/order/getOutPatientOrderList?hospitalCode={o}&pageNum=1&pageSize=10&orderStatus=0", organ).getJSONObject("data");
        assertEquals(1, unpaid.getJSONArray("content").size());
        // The id card keeps its first six and last four characters, and the eight characters
        // between them are starred.
        assertEquals("110101********1237", all.getJSONArray("content").getJSONObject(0).getString("patientIdCard"));

        JSONObject detail = get("/api/v1/order/getOutPatientOrderListDetail?outPatientId={o}", paid).getJSONObject("data");
        // The age is answered as a number, parsed from the stored text '35'.
        assertEquals(35, detail.getIntValue("age"));
        assertEquals("阿莫西林胶囊", detail.getJSONArray("outPatientOrderRecordDetailVoList").getJSONObject(0).getString("itemName"));
        // An unknown outPatientId gives null data rather than an error message.
        assertNull(get("/api/v1/order/getOutPatientOrderListDetail?outPatientId=none").get("data"));

        // The export is asked for status 2 only, with four chosen columns. The answer is the raw
        // xlsx bytes.
        byte[] xlsx = rest.postForObject("/api/v1/order/dowOutPatientOrderList", Map.of("hospitalCode", organ, "orderStatus", "2",
                "fieldList", List.of("outPatientId", "orderMoney", "orderStatus", "payType")), byte[].class);
        // headRowNumber(0) makes EasyExcel return the header as row 0, so rows.get(0) holds the
        // column titles in the order of fieldList.
        List<Map<Integer, String>> rows = EasyExcel.read(new ByteArrayInputStream(xlsx)).sheet().headRowNumber(0).doReadSync();
        assertEquals(List.of("订单号", "缴费金额", "订单状态", "支付方式"), List.copyOf(rows.get(0).values()));
        assertEquals(3, rows.size());
        // Data rows are checked by membership, not by position. Status and pay type come out as
        // display labels, and money as two-decimal text.
        assertTrue(rows.contains(Map.of(0, paid, 1, "25.00", 2, "已缴费", 3, "微信支付")), rows.toString());

        // Three appointments of this organ in statuses 7, 5 and 8. Two of them carry the patient
        // name the search uses.
        jdbc.update("insert into appointment_record (sys_appointment_id, hospital_code, appoint_status, patient_name, createtime) values"
                + " (?, ?, 7, '王小明', now()), (?, ?, 5, '李小红', now()), (?, ?, 8, '王小明', now())", id("SA"), organ, id("SA"), organ, id("SA"), organ);
        JSONObject appointments = get("/api/v1/order/getAppointmentOrderList?appCode=A&hospitalCode={o}&pageNum=1&pageSize=10&searchParam=王小明",
                organ).getJSONObject("data");
        // searchParam filters the content down to two rows. totalCount 3, cancelCount and
        // returnCount still cover all three of the organ's rows.
        assertEquals(2, appointments.getJSONArray("content").size());
        assertEquals(3, appointments.getIntValue("totalCount"));
        assertEquals(1, appointments.getIntValue("cancelCount"));
        assertEquals(1, appointments.getIntValue("returnCount"));
        // With pageNum left out, the call answers the paging error message instead of a default
        // page.
        assertEquals("页码不能为空,并且不能大于总页数", get("/api/v1/order/getAppointmentOrderList?appCode=A&hospitalCode={o}&pageSize=10", organ)
                .getString("msg"));
    }

    /** Today's total of the trans type (3 outpatient, 2 deposits). */
    private JSONObject total(String transType) {
        // The same date is sent as both begin and end, so the items cover today only.
        String today = LocalDate.now().toString();
        // signedHead signs only the head's fields, so the body can vary without re-signing.
        JSONArray items = post("/api/v1/getTotalDailyBill", Map.of("head", signedHead("getTotalDailyBill"),
                "body", Map.of("bgDate", today, "edDate", today)))
                .getJSONObject("body").getJSONArray("items");
        // Four items come back, one per trans type. The filter picks the requested type, and
        // orElseThrow fails the test if that type is missing.
        assertEquals(4, items.size());
        return items.stream().map(JSONObject.class::cast).filter(i -> transType.equals(i.getString("transType"))).findFirst().orElseThrow();
    }

    @Test
    void hisDailyTotalsAndDetailBillsCountTodaysOrders() throws Exception {
        // Taken before seeding, because other tests add outpatient orders for H0001 on the same
        // day.
        JSONObject before = total("3");
        String paid = outpatientOrder("H0001", 2, "12.00", id("RC"));
        String refunded = outpatientOrder("H0001", 4, "8.00", null);
        outpatientOrder("H0001", 0, "7.00", null);
        JSONObject after = total("3");
        // totalAmount rises by 20 = 12 paid + 8 refunded. The 7.00 order in status 0 adds nothing.
        assertEquals(0, new BigDecimal("20").compareTo(after.getBigDecimal("totalAmount").subtract(before.getBigDecimal("totalAmount"))));
        // actualMoney grows only by the status-2 order (12), and refundMoney below only by the
        // status-4 order (8).
        assertEquals(0, new BigDecimal("12").compareTo(after.getBigDecimal("actualMoney").subtract(before.getBigDecimal("actualMoney"))));
        assertEquals(0, new BigDecimal("8").compareTo(after.getBigDecimal("refundMoney").subtract(before.getBigDecimal("refundMoney"))));
        // Another day's totals are labelled with that day.
        String yesterday = LocalDate.now().minusDays(1).toString();
        JSONArray past = post("/api/v1/getTotalDailyBill", Map.of("head", signedHead("getTotalDailyBill"),
                "body", Map.of("bgDate", yesterday, "edDate", yesterday))).getJSONObject("body").getJSONArray("items");
        // All four trans types are answered even for a past day.
        assertEquals(4, past.size());
        past.forEach(item -> assertEquals(yesterday, ((JSONObject) item).getString("transDate"), item.toString()));

        // Deposits are type 2, and they too are measured as before/after differences.
        JSONObject depositsBefore = total("2");
        // paidDeposit creates the order, asks for the pay page, pays at the platform, and waits
        // until the deposit row reaches status 2.
        String deposit = paidDeposit("66");
        // A status-4 deposit row of 9.00 under a fresh order_seq counts only toward refundMoney.
        jdbc.update("insert into inpatient_deposit_detail (order_seq, hospital_code, status, money, create_time) values (?, 'H0001', 4, 9.00, now())", id("YJ"));
        JSONObject depositsAfter = total("2");
        assertEquals(0, new BigDecimal("66").compareTo(depositsAfter.getBigDecimal("actualMoney").subtract(depositsBefore.getBigDecimal("actualMoney"))));
        assertEquals(0, new BigDecimal("9").compareTo(depositsAfter.getBigDecimal("refundMoney").subtract(depositsBefore.getBigDecimal("refundMoney"))));
        // A paid order refunded by the platform's refund notice: its refund row carries the notice's refund time.
        String returned = outpatientOrder("H0001", 2, "6.00", null);
        // deal_seq is set so the callback's dealTradeNo below matches this order's pay row.
        jdbc.update("update op_recharge_payment_order set deal_seq = ? where out_patient_id = ?", returned + "-D", returned);
        // The time is cut to whole seconds, because transDate is later compared as text formatted
        // to seconds.
        Date refundTime = new Date(System.currentTimeMillis() / 1000 * 1000);
        post("/api/v1/refundCallBack/outpatientRefundCallBack", Map.of("outTradeNo", returned, "dealTradeNo", returned + "-D", "refundNo", id("RF"),
                "outRefundNo", id("50"), "refundMoney", 6, "totalAmount", 6, "payChannel", "WECHAT", "errCode", "0", "refundTime", refundTime.getTime()));
        // The detail bill takes a single transDate, today, and returns one item per pay or refund.
        JSONArray items = post("/api/v1/getDailyDetailBill", Map.of("head", signedHead("getDailyDetailBill"),
                "body", Map.of("transDate", LocalDate.now().toString())))
                .getJSONObject("body").getJSONArray("items");
        // Items without an orderNo are skipped. Any later item with the same orderNo overwrites
        // the earlier one in the map.
        Map<String, JSONObject> byOrder = new TreeMap<>();
        items.stream().map(JSONObject.class::cast).filter(i -> i.getString("orderNo") != null).forEach(i -> byOrder.put(i.getString("orderNo"), i));
        // tradeType "0" marks a payment. Both the order seeded at status 4 and the order refunded
        // by callback come back as "1".
        assertEquals("0", byOrder.get(paid).getString("tradeType"));
        assertEquals(paid + "-P", byOrder.get(paid).getString("bankTranSerNo"));
        assertEquals("1", byOrder.get(refunded).getString("tradeType"));
        assertEquals("1", byOrder.get(returned).getString("tradeType"));
        // formatDateTime gives yyyy-MM-dd HH:mm:ss, which is why refundTime was truncated to
        // seconds.
        assertEquals(DateUtil.formatDateTime(refundTime), byOrder.get(returned).getString("transDate"));
        assertEquals("2", byOrder.get(deposit).getString("transType"));
        assertEquals("66.00", byOrder.get(deposit).getString("amount"));

        // Replacing the sign with "0" makes the head fail verification, even though the body is
        // well formed.
        JSONObject forged = signedHead("getTotalDailyBill");
        forged.put("sign", "0");
        assertEquals("校验不通过，请求参数传输异常！", post("/api/v1/getTotalDailyBill", Map.of("head", forged, "body",
                Map.of("bgDate", "2024-01-01", "edDate", "2024-01-01"))).getString("message"));
    }

    @Test
    void aSelfPaidInsuranceOrderIsRefundedOnce() {
        // A 30.00 order at status 2, paid.
        String out = outpatientOrder("H0001", 2, "30.00", null);
        // A type-3 payment_history row with paystatus 1. Its totlrefdamt of 30.00 is the amount
        // the manual refund note records.
        jdbc.update("insert into payment_history (idno, outtradeno, status, paystatus, type, totlrefdamt) values (?, ?, 3, 1, 3, '30.00')", id("ID"), out);
        // pay_time is fixed to a known value so the check below can confirm the refund leaves it
        // unchanged.
        jdbc.update("update op_business_order set pay_time = '2024-05-01 10:00:00' where out_patient_id = ?", out);
        // The first refund answers its completion text and moves the order to status 4.
        assertEquals("处理完成", post("/api/pay/v1/orderRefunds", Map.of("outtradeno", out)).getString("data"));
        assertEquals(4, jdbc.queryForObject("select status from op_business_order where out_patient_id = ?", Integer.class, out));
        // The order keeps the time it was paid.
        assertEquals("2024-05-01 10:00:00", jdbc.queryForObject("select date_format(pay_time, '%Y-%m-%d %H:%i:%s') from op_business_order"
                + " where out_patient_id = ?", String.class, out));
        // expcontent ends with the manual-refund note carrying the amount, followed by a "|"
        // separator.
        assertTrue(jdbc.queryForObject("select expcontent from payment_history where outtradeno = ?", String.class, out).endsWith("手动退款:30.00;|"));
        // A second refund of the same outtradeno is refused, so the money goes back once.
        assertEquals("---->>订单已退款，不可再次操作", post("/api/pay/v1/orderRefunds", Map.of("outtradeno", out)).getString("msg"));
        assertEquals("---->>订单不存在", post("/api/pay/v1/orderRefunds", Map.of("outtradeno", "none")).getString("msg"));

        String insured = id("OT");
        // A type-2 row refunded without a payAuthNo is refused before any refund is tried.
        jdbc.update("insert into payment_history (idno, outtradeno, status, paystatus, type) values (?, ?, 3, 1, 2)", id("ID"), insured);
        assertEquals("---->>医保退费需传入PayAuthNo", post("/api/pay/v1/orderRefunds", Map.of("outtradeno", insured)).getString("msg"));
    }

    @Test
    void alipayAndInsuranceOrdersAreRefundedAtThePlatforms() {
        // insuranceOrder seeds the pay items in Redis, places the order by Alipay, and asserts
        // code "1".
        String ali = id("ALI");
        insuranceOrder(ali, "ALIPAY");
        // A type-1 row with trade number T1 and 12.00 to refund.
        jdbc.update("insert into payment_history (idno, outtradeno, tradeno, status, paystatus, type, totlrefdamt) values (?, ?, 'T1', 3, 1, 1, '12.00')",
                id("ID"), ali);
        // The refundReason sent is stored on the payment_history row whose paystatus is 2.
        assertEquals("处理完成", post("/api/pay/v1/orderRefunds", Map.of("outtradeno", ali, "refundReason", "退费")).getString("data"));
        assertEquals("退费", jdbc.queryForObject("select refundreason from payment_history where outtradeno = ? and paystatus = 2", String.class, ali));
        assertEquals(4, jdbc.queryForObject("select status from op_business_order where out_patient_id = ?", Integer.class, ali));
        // The platform has refunded the whole trade.
        assertEquals("0", post("/api/v1/alipay/aliPayMedicareRefund", Map.of("outTradeNo", ali, "refundAmount", "1.00")).getString("code"));

        // The medicare path: an appointment row, uploaded expense details, pre-settlement, the
        // Alipay order, medicare settlement, then the refund.
        String yb = id("YB");
        jdbc.update("insert into appointment_record (appointment_id, dept_name, dept_code, service_fee, patient_card_no, patient_name)"
                + " values (?, '内科', 'D01', 12.00, 'C0001', '王小明')", yb);
        // The upload answers payOrdId and payToken, which the pre-settlement, the settlement and
        // the payment_history row all reuse.
        JSONObject upload = post("/api/v1/medical/uploadRegisterExpenseDetails", Map.of("medOrgOrd", yb, "iptOtpNo", yb, "cardNo", "C0001",
                "idNo", "110101199001011237", "userName", "王小明", "payAuthNo", "AUTH1", "orgCodg", "H001", "organCode", "H0001",
                "uldLatlnt", "103.8,36.06"))
                .getJSONObject("body").getJSONObject("data");
        post("/api/v1/medical/medicalInsurancePreSettlement", Map.of("chrgBchno", yb, "payOrdId", upload.getString("payOrdId"),
                "payToken", upload.getString("payToken"), "idNo", "110101199001011237", "userName", "王小明", "organCode", "H0001"));
        insuranceOrder(yb, "ALIPAY");
        // payInsurance settles the pre-settled order at the medicare platform without any notice.
        payInsurance(upload.getString("payOrdId"));
        // The type-2 row carries payordid and organcode, which the refund uses to reach the
        // medicare platform.
        jdbc.update("insert into payment_history (idno, outtradeno, tradeno, payordid, organcode, status, paystatus, type, totlrefdamt)"
                + " values (?, ?, 'T2', ?, 'H0001', 3, 1, 2, '12.00')", id("ID"), yb, upload.getString("payOrdId"));
        // The payAuthNo sent with the refund (AUTH2) is stored on the refund row with a refund
        // serial number set.
        assertEquals("处理完成", post("/api/pay/v1/orderRefunds", Map.of("outtradeno", yb, "payAuthNo", "AUTH2")).getString("data"));
        assertEquals("AUTH2", jdbc.queryForObject("select payauthno from payment_history where outtradeno = ? and paystatus = 2 and apprefdsn is not null",
                String.class, yb));
        // Two ZHJYTK bill rows are written, in id order: the medicare part first, then the Alipay
        // part.
        assertEquals(List.of("医保退款全部", "支付宝退款记录"), jdbc.queryForList("select remark from service_pay_bill where out_trade_no = ?"
                + " and work_service_code = 'ZHJYTK' order by id", String.class, yb));
        // A later medicalRefund on the same payOrdId is refused with the unsettled-order message.
        assertEquals("订单未结算，无法退款", post("/api/medical/medicalRefund", Map.of("payOrdId", upload.getString("payOrdId"))).getString("message"));

        // A trade the Alipay platform does not have is not refunded.
        String none = id("ALI");
        // The order exists at status 2, but no Alipay trade was ever placed for it.
        jdbc.update("insert into op_business_order (out_patient_id, status) values (?, 2)", none);
        jdbc.update("insert into payment_history (idno, outtradeno, status, paystatus, type, totlrefdamt) values (?, ?, 3, 1, 1, '5.00')", id("ID"), none);
        // A failed platform refund answers the failure message and leaves the order at status 2.
        assertEquals("---->>退款失败", post("/api/pay/v1/orderRefunds", Map.of("outtradeno", none)).getString("msg"));
        assertEquals(2, jdbc.queryForObject("select status from op_business_order where out_patient_id = ?", Integer.class, none));
    }

    @Test
    void wechatInsuranceBillOfADayIsDownloadedAndRead() {
        // WECHAT sends the insurance order through the WeChat pay endpoint with openId oX1.
        String no = id("WXM");
        insuranceOrder(no, "WECHAT");
        // Today's bill must already include the order placed just above.
        JSONObject bill = post("/api/v1/bill/getWxYbBillRecord", Map.of("billDate", LocalDate.now().toString()));
        assertEquals("1", bill.getString("code"), bill.toJSONString());
        // The order's row is found by merchantOrderId, and orElseThrow fails the test if the bill
        // lacks it.
        JSONObject row = bill.getJSONArray("body").stream().map(JSONObject.class::cast).filter(r -> no.equals(r.getString("merchantOrderId")))
                .findFirst().orElseThrow();
        assertEquals(List.of("oX1", "SUCCESS"), List.of(row.getString("userIdentification"), row.getString("transactionStatus")));
        // A day with no bill answers code "0" and the no-bill message.
        JSONObject none = post("/api/v1/bill/getWxYbBillRecord", Map.of("billDate", "2000-01-01"));
        assertEquals(List.of("0", "No Bill Exist"), List.of(none.getString("code"), none.getString("message")));
    }

    @Test
    void billsByReceiptAndSelfFundedBills() {
        // A paid order under a fresh receipt id.
        String receipt = id("RC");
        String out = outpatientOrder("H0001", 2, "25.00", receipt);
        // a refunded order answers its pay trade number, not its refund's number
        String refundedReceipt = id("RC");
        String refunded = outpatientOrder("H0001", 4, "25.00", refundedReceipt);
        // A second pay row of order_type 2 with pay_bill_no "-R" for the refunded order. The
        // answer still carries the "-P" number of the order_type 1 row.
        jdbc.update("insert into op_recharge_payment_order (out_patient_id, order_type, pay_status, deal_money, payment_seq, pay_bill_no, create_time)"
                + " values (?, 2, 1, 25.00, 'WECHAT', ?, now())", refunded, refunded + "-R");
        // "none" matches no order, so only the two known receipts give bills.
        JSONArray bills = get("/api/v1/bill/getOutPatientBill?receptIdList={r},{f},none", receipt, refundedReceipt).getJSONArray("data");
        assertEquals(2, bills.size());
        // getInnerMap compares the whole map, so an outpatient bill holds exactly these three
        // keys.
        assertEquals(Map.of("businessType", "5", "payBillNo", out + "-P", "receiptId", receipt), bills.getJSONObject(0).getInnerMap());
        assertEquals(refunded + "-P", bills.getJSONObject(1).getString("payBillNo"));
        assertEquals("查询结果为空", get("/api/v1/bill/getOutPatientBill?receptIdList=none").getString("msg"));

        String recept = id("R");
        // Two appointments in status 7. Only the first has a pay trade number, and only it is
        // answered.
        jdbc.update("insert into appointment_record (sys_appointment_id, recept_id, pay_transation_id, appoint_status) values (?, ?, ?, 7), (?, ?, null, 7)",
                id("SA"), recept, recept + "-T", id("SA"), recept + "x");
        JSONArray appointBills = get("/api/v1/bill/getAppointmentBill?receptIdList={a},{b}", recept, recept + "x").getJSONArray("data");
        assertEquals(1, appointBills.size());
        assertEquals(recept + "-T", appointBills.getJSONObject(0).getString("payBillNo"));

        String yj = id("YJ");
        // receipt_id is set equal to order_seq, so the order_seq is what the lookup is given.
        jdbc.update("insert into inpatient_deposit_detail (order_seq, receipt_id, status, money, create_time) values (?, ?, 2, 10, now())", yj, yj);
        // The insert-select ties the pay row to the deposit through its generated id.
        jdbc.update("insert into inpatient_payorder (inpatient_deposit_id, order_type, pay_bill_no) select id, 1, ? from inpatient_deposit_detail"
                + " where order_seq = ?", yj + "-P", yj);
        JSONArray deposits = get("/api/v1/bill/hospitalReconciliation?receiptIdList={y}", yj).getJSONArray("data");
        assertEquals(yj + "-P", deposits.getJSONObject(0).getString("payBillNo"));
        assertEquals("未查询到住院记录", get("/api/v1/bill/hospitalReconciliation?receiptIdList=none").getString("msg"));

        // The self-funded bill file of the program's hospital (projprops.organCode): its paid and refunded orders of the day asked for.
        String day = LocalDate.of(1990, 1, 1).plusDays(System.nanoTime() % 10000).toString();
        // Appointments of type 1 status 7, type 2 status 8 and type 1 status 5 on that day.
        jdbc.update("insert into appointment_record (sys_appointment_id, hospital_code, appointment_type, appoint_status, pay_amount, createtime) values"
                + " (?, 'H0001', 1, 7, '10.00', ?), (?, 'H0001', 2, 8, '12.00', ?), (?, 'H0001', 1, 5, '9.00', ?)",
                id("SA"), day, id("SA"), day, id("SA"), day);
        // Outpatient orders in status 2 (paid), 4 (refunded) and 0 (unpaid, no pay_time) on that
        // day.
        jdbc.update("insert into op_business_order (out_patient_id, organ_code, status, money, pay_time, create_time)"
                + " values (?, 'H0001', 2, 5.00, ?, ?), (?, 'H0001', 4, 6.00, ?, ?), (?, 'H0001', 0, 7.00, null, ?)",
                id("OP"), day + " 09:01:00", day, id("OP"), day + " 09:02:00", day, id("OP"), day);
        JSONObject selfFunded = post("/api/v1/bill/getSelfFundedBillRecord", Map.of("startDate", day, "endDate", day));
        assertEquals("1", selfFunded.getString("code"), selfFunded.toJSONString());
        JSONArray rows = selfFunded.getJSONArray("body");
        // Four rows: the status-5 appointment and the status-0 order are left out.
        assertEquals(4, rows.size());
        // orderType and orderStatus are concatenated and sorted, and each of the four combinations
        // appears once.
        assertEquals(List.of("11", "12", "21", "22"), rows.stream().map(r -> ((JSONObject) r).getString("orderType") + ((JSONObject) r).getString("orderStatus"))
                .sorted().collect(java.util.stream.Collectors.toList()));
        // An empty or malformed date range answers code "0".
        assertEquals("0", post("/api/v1/bill/getSelfFundedBillRecord", Map.of("startDate", "", "endDate", "x")).getString("code"));
    }
}
