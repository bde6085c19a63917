// Part of the stand-in server (see StubServer): the HIS's outpatient payment, inpatient deposit and bill paths.
// Stands in for the HIS front service (/his-front/outpatientPayment, /inHospital, /hospitalization), the HIS API's
// bill query (/his-api/hisBill), its refund query (/his-api/payOrder/queryRefund, from the payment platform's state) and the HIS front machine's business codes (/hisfront/<code>). Seed: stub-data/outpatient.json
// (outpatient visits with unpaid bills per card, inpatient admissions with deposits and fee items, the guide's address
// of each kind of bill); bills paid and deposits added are kept.
package com.tormeria.stubs.server;

import cn.hutool.core.date.DateUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class OutpatientRoutes {

    static final JSONObject DATA = StubData.load("outpatient.json");
    /** Payments HIS has settled: receiptId, flowNo, posid, cardNo, amount, admId, bills, time. */
    private static final JSONArray PAID = new JSONArray();
    private static int receipts = 1000;

    private OutpatientRoutes() {
    }

    static void register(StubServer server) {
        String op = "/his-front/outpatientPayment/";
        server.on(op + "getAdmission", OutpatientRoutes::admissions);
        server.on("/hisfront/getAdmission", OutpatientRoutes::admissions);
        server.on(op + "getYbAdmission", OutpatientRoutes::ybAdmission);
        server.on(op + "payItem", OutpatientRoutes::payItem);
        server.on("/hisfront/patientPaymentDetails", OutpatientRoutes::payItem);
        server.on(op + "comfirmPayReal", OutpatientRoutes::confirmPay);
        server.on("/hisfront/outPay", OutpatientRoutes::confirmPay);
        server.on(op + "getPayRecordList", OutpatientRoutes::payRecords);
        server.on(op + "getPayRecordDetail", OutpatientRoutes::payRecordDetail);
        server.on(op + "getOutpatientGuide", OutpatientRoutes::guide);
        server.on(op + "getProjectPrice", OutpatientRoutes::projectPrice);
        server.on("/hisfront/queryPayOrder", OutpatientRoutes::queryPayOrder);
        server.on("/his-front/inHospital/getInpAdmission", OutpatientRoutes::inpAdmission);
        server.on("/his-front/inHospital/getIPDepositRecords", OutpatientRoutes::depositRecords);
        server.on("/his-front/inHospital/getOrdItems", OutpatientRoutes::ordItems);
        server.on("/his-front/hospitalization/deposit", OutpatientRoutes::deposit);
        server.on("/hisfront/inpatientDoPrePay", OutpatientRoutes::deposit);
        server.on("/his-api/hisBill/getRealTimeHisBillInfo", OutpatientRoutes::realTimeBill);
        server.on("/his-api/payOrder/queryRefund", OutpatientRoutes::queryRefund);
    }

    private static List<JSONObject> visits(String cardNo) {
        List<JSONObject> list = new ArrayList<>();
        for (Object v : DATA.getJSONArray("visits")) {
            JSONObject visit = (JSONObject) v;
            JSONObject p = StubData.patient(cardNo);
            if (p != null && p.getString("cardNo").equals(visit.getString("cardNo"))) {
                list.add(visit);
            }
        }
        return list;
    }

    private static List<JSONObject> unpaidBills(JSONObject visit) {
        List<JSONObject> bills = new ArrayList<>();
        for (Object b : visit.getJSONArray("bills")) {
            if (!((JSONObject) b).getBooleanValue("paid")) {
                bills.add((JSONObject) b);
            }
        }
        return bills;
    }

    private static BigDecimal sum(JSONArray list, String field) {
        BigDecimal total = BigDecimal.ZERO;
        for (Object o : list) {
            total = total.add(new BigDecimal(((JSONObject) o).getString(field)));
        }
        return total;
    }

    /** Visits of the card (or patient id) with bills still to pay, inside bgDate..edDate when given. */
    private static Object admissions(StubExchange ex) {
        JSONObject req = ex.requestBody();
        String card = req.getString("cardNo") != null ? req.getString("cardNo") : req.getString("patientID");
        JSONObject patient = StubData.patient(card);
        if (patient == null) {
            return StubData.frontFail(ex, "未查询到患者信息");
        }
        JSONArray items = new JSONArray();
        for (JSONObject visit : visits(card)) {
            String date = visit.getString("date");
            if (unpaidBills(visit).isEmpty() || (req.getString("bgDate") != null && date.compareTo(req.getString("bgDate")) < 0)
                    || (req.getString("edDate") != null && date.compareTo(req.getString("edDate")) > 0)) {
                continue;
            }
            JSONObject item = new JSONObject(true);
            item.put("admDate", date);
            item.put("name", patient.getString("name"));
            for (String f : new String[]{"admId", "deptCode", "deptName", "docCode", "docName", "receptId", "admType"}) {
                item.put(f, visit.getString(f));
            }
            items.add(item);
        }
        return StubData.front(ex, new JSONObject().fluentPut("items", items));
    }

    /** One data group per unpaid bill of the visit; feeIds names every unpaid bill (CF/YJ + bill no, '|'). */
    private static Object payItem(StubExchange ex) {
        JSONObject req = ex.requestBody();
        JSONObject visit = StubData.find(DATA, "visits", "admId", req.getString("admId"));
        if (visit == null || (req.getString("cardNo") != null && !req.getString("cardNo").equals(visit.getString("cardNo")))) {
            return StubData.frontFail(ex, "未查询到就诊记录");
        }
        List<String> feeIds = new ArrayList<>();
        unpaidBills(visit).forEach(b -> feeIds.add(b.getString("kind") + b.getString("billNo")));
        JSONArray datas = new JSONArray();
        for (JSONObject bill : unpaidBills(visit)) {
            JSONArray items = new JSONArray();
            for (Object o : bill.getJSONArray("items")) {
                JSONObject item = (JSONObject) ((JSONObject) o).clone();
                item.put("itemType", bill.getString("itemType"));
                item.put("prescriptionNo", bill.getString("billNo"));
                items.add(item);
            }
            JSONObject data = new JSONObject(true);
            data.put("admId", visit.getString("admId"));
            data.put("amount", sum(bill.getJSONArray("items"), "sum").toPlainString());
            data.put("itemType", bill.getString("itemType"));
            data.put("itemTypeName", bill.getString("itemTypeName"));
            data.put("feeId", bill.getString("kind") + bill.getString("billNo"));
            data.put("feeIds", String.join("|", feeIds));
            data.put("items", items);
            datas.add(data);
        }
        return StubData.front(ex, new JSONObject().fluentPut("datas", datas));
    }

    /** The bills named by recipes (or, without recipes, every unpaid bill of visit id) are paid if the amount matches. */
    private static Object confirmPay(StubExchange ex) {
        JSONObject req = ex.requestBody();
        JSONObject msg = req.getJSONObject("respmsg") == null ? new JSONObject() : req.getJSONObject("respmsg");
        for (Object o : PAID) {
            JSONObject p = (JSONObject) o;
            if (req.getString("flowNo") != null && req.getString("flowNo").equals(p.getString("flowNo"))) {
                return StubData.front(ex, new JSONObject().fluentPut("receiptId", p.getString("receiptId")));
            }
        }
        List<JSONObject> bills = new ArrayList<>();
        JSONObject visit = StubData.find(DATA, "visits", "admId", req.getString("id"));
        JSONArray recipes = req.getJSONArray("recipes");
        if (recipes != null && !recipes.isEmpty()) {
            for (Object r : recipes) {
                for (Object v : DATA.getJSONArray("visits")) {
                    JSONObject bill = StubData.find((JSONObject) v, "bills", "billNo", ((JSONObject) r).getString("billNo"));
                    if (bill != null) {
                        bills.add(bill);
                        visit = visit == null ? (JSONObject) v : visit;
                    }
                }
            }
        } else if (visit != null) {
            bills.addAll(unpaidBills(visit));
        }
        if (visit == null || bills.isEmpty()) {
            return StubData.frontFail(ex, "未查询到待缴费处方");
        }
        BigDecimal due = BigDecimal.ZERO;
        for (JSONObject bill : bills) {
            if (bill.getBooleanValue("paid")) {
                return StubData.frontFail(ex, "处方" + bill.getString("billNo") + "已缴费");
            }
            due = due.add(sum(bill.getJSONArray("items"), "sum"));
        }
        if (req.getString("amount") == null || due.compareTo(new BigDecimal(req.getString("amount"))) != 0) {
            return StubData.frontFail(ex, "缴费金额不符，应缴" + due.toPlainString());
        }
        bills.forEach(b -> b.put("paid", true));
        JSONObject paid = new JSONObject(true);
        paid.put("receiptId", "RC" + (++receipts));
        paid.put("flowNo", req.getString("flowNo"));
        paid.put("posid", msg.getString("posid"));
        paid.put("orderid", msg.getString("orderid"));
        paid.put("cardNo", visit.getString("cardNo"));
        paid.put("admId", visit.getString("admId"));
        paid.put("amount", due.toPlainString());
        paid.put("payTime", now());
        paid.put("bills", new JSONArray(new ArrayList<>(bills)));
        PAID.add(paid);
        return StubData.front(ex, new JSONObject().fluentPut("receiptId", paid.getString("receiptId")));
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Settled payments of the card (patientId carries the card number), inside startDate..endDate. */
    private static Object payRecords(StubExchange ex) {
        JSONObject req = ex.requestBody();
        JSONObject patient = StubData.patient(req.getString("patientId"));
        JSONArray list = new JSONArray();
        for (Object o : PAID) {
            JSONObject p = (JSONObject) o;
            String day = p.getString("payTime").substring(0, 10);
            if (patient != null && patient.getString("cardNo").equals(p.getString("cardNo"))
                    && (req.getString("startDate") == null || day.compareTo(req.getString("startDate").substring(0, 10)) >= 0)
                    && (req.getString("endDate") == null || day.compareTo(req.getString("endDate").substring(0, 10)) <= 0)) {
                list.add(new JSONObject(true).fluentPut("admId", p.getString("admId")).fluentPut("receiptId", p.getString("receiptId"))
                        .fluentPut("amount", p.getString("amount")).fluentPut("payTime", p.getString("payTime")));
            }
        }
        return list.isEmpty() ? StubData.frontFail(ex, "未查询到缴费记录") : StubData.front(ex, list);
    }

    /** The items of the settled payment whose receipt is invoiceNo. */
    private static Object payRecordDetail(StubExchange ex) {
        JSONObject paid = StubData.find(new JSONObject().fluentPut("paid", PAID), "paid", "receiptId", ex.requestBody().getString("invoiceNo"));
        if (paid == null) {
            return StubData.frontFail(ex, "未查询到缴费记录");
        }
        JSONArray items = new JSONArray();
        for (Object b : paid.getJSONArray("bills")) {
            items.addAll(((JSONObject) b).getJSONArray("items"));
        }
        return StubData.front(ex, items);
    }

    /** Where to go for the bills of a settled payment (settleNo = receipt): the seed's address of each kind of bill. */
    private static Object guide(StubExchange ex) {
        JSONObject req = ex.requestBody();
        JSONObject paid = StubData.find(new JSONObject().fluentPut("paid", PAID), "paid", "receiptId", req.getString("settleNo"));
        JSONObject patient = StubData.patient(req.getString("patientId"));
        if (paid == null || patient == null || !patient.getString("cardNo").equals(paid.getString("cardNo"))) {
            return StubData.frontFail(ex, "未查询到导诊信息");
        }
        JSONObject body = new JSONObject(true);
        body.put("patientInfo", new JSONObject(true).fluentPut("patientName", patient.getString("name")).fluentPut("cardNo", patient.getString("cardNo")));
        for (Object b : paid.getJSONArray("bills")) {
            JSONObject bill = (JSONObject) b;
            boolean drug = "CF".equals(bill.getString("kind"));
            body.put(drug ? "guideDrugVO" : "guideExamVO", new JSONObject(true).fluentPut("address", DATA.getJSONObject("guide").getString(bill.getString("kind")))
                    .fluentPut("billNo", bill.getString("billNo")));
        }
        return StubData.front(ex, body);
    }

    /** The price list of every item the HIS bills know. */
    private static Object projectPrice(StubExchange ex) {
        JSONArray items = new JSONArray();
        for (Object v : DATA.getJSONArray("visits")) {
            for (Object b : ((JSONObject) v).getJSONArray("bills")) {
                for (Object i : ((JSONObject) b).getJSONArray("items")) {
                    JSONObject item = (JSONObject) i;
                    items.add(new JSONObject(true).fluentPut("itemName", item.getString("desc")).fluentPut("unit", item.getString("unit"))
                            .fluentPut("price", item.getString("price")));
                }
            }
        }
        return StubData.front(ex, new JSONObject().fluentPut("hospAreaCode", ex.requestBody().getString("hospAreaCode")).fluentPut("items", items));
    }

    /** Insurance bills: the unpaid bills of the patient's visit (admid) as one ledger. */
    private static Object ybAdmission(StubExchange ex) {
        JSONObject req = ex.requestBody();
        JSONObject visit = StubData.find(DATA, "visits", "admId", req.getString("admid"));
        JSONObject patient = StubData.patient(req.getString("patientId"));
        if (visit == null || patient == null || !patient.getString("cardNo").equals(visit.getString("cardNo"))) {
            return StubData.frontFail(ex, "未查询到医保待缴费记录");
        }
        BigDecimal fee = BigDecimal.ZERO;
        List<String> nos = new ArrayList<>();
        for (JSONObject bill : unpaidBills(visit)) {
            fee = fee.add(sum(bill.getJSONArray("items"), "sum"));
            nos.add(bill.getString("billNo"));
        }
        JSONObject ledger = new JSONObject(true);
        ledger.put("deptCode", visit.getString("deptCode"));
        ledger.put("deptName", visit.getString("deptName"));
        ledger.put("drName", visit.getString("docName"));
        ledger.put("ledgerFee", fee.toPlainString());
        ledger.put("ordNoStr", String.join(",", nos));
        ledger.put("yylsh", visit.getString("admId"));
        ledger.put("diagsList", visit.getJSONArray("diagsList"));
        ledger.put("orders", visit.getJSONArray("orders"));
        return StubData.front(ex, new JSONObject().fluentPut("ledgers", new JSONArray().fluentAdd(ledger)));
    }

    /** Whether HIS has settled the order (orderId = the flow number or platform order of a payment) or holds its paid platform trade (orderId = outTradeNo). */
    private static Object queryPayOrder(StubExchange ex) {
        String orderId = ex.requestBody().getString("orderId");
        for (Object o : PAID) {
            JSONObject p = (JSONObject) o;
            if (orderId != null && (orderId.equals(p.getString("flowNo")) || orderId.equals(p.getString("orderid")))) {
                return StubData.front(ex, new JSONObject(true).fluentPut("payState", "2").fluentPut("payTime", p.getString("payTime"))
                        .fluentPut("mzfje", p.getString("amount")).fluentPut("ccxlsh", p.getString("posid")).fluentPut("cjylsh", p.getString("receiptId")));
            }
        }
        JSONObject t = orderId == null ? null : PlatformServiceRoutes.order(orderId);
        return orderId == null ? StubData.frontFail(ex, "订单号为空")
                : t == null || !"SUCCESS".equals(t.getString("status")) ? StubData.front(ex, new JSONObject().fluentPut("payState", "1"))
                : StubData.front(ex, new JSONObject(true).fluentPut("payState", "2").fluentPut("payTime", DateUtil.formatDateTime(t.getDate("payTime")))
                .fluentPut("mzfje", t.getString("totalAmount")).fluentPut("ccxlsh", t.getString("dealTradeNo")).fluentPut("cjylsh", t.getString("tradeNo")));
    }

    /** The inpatient admission found by inHospNo, card number or patient id. */
    private static JSONObject inpatient(String key) {
        for (Object o : DATA.getJSONArray("inpatients")) {
            JSONObject in = (JSONObject) o;
            if (key != null && (key.equals(in.getString("inHospNo")) || key.equals(in.getString("cardNo")) || key.equals(in.getString("patientId")))) {
                return in;
            }
        }
        return null;
    }

    private static Object inpAdmission(StubExchange ex) {
        JSONObject in = inpatient(ex.requestBody().getString("cardNo"));
        if (in == null) {
            return StubData.frontFail(ex, "未查询到住院信息");
        }
        JSONObject item = new JSONObject(true);
        for (String f : new String[]{"inHospNo", "patientId", "cardNo", "patientName", "patientAge", "deptName", "nursingUnit", "bed"}) {
            item.put(f, in.getString(f));
        }
        item.put("startDate", in.getString("date"));
        item.put("totalMoney", sum(in.getJSONArray("ordItems"), "amount").toPlainString());
        item.put("depost", sum(in.getJSONArray("deposits"), "prePayCost").toPlainString());
        return StubData.front(ex, new JSONObject().fluentPut("items", new JSONArray().fluentAdd(item)));
    }

    private static boolean within(String day, JSONObject req) {
        String start = req.getString("startDate");
        String end = req.getString("endDate");
        return (start == null || start.isEmpty() || day.compareTo(start.substring(0, 10)) >= 0)
                && (end == null || end.isEmpty() || day.compareTo(end.substring(0, 10)) <= 0);
    }

    private static Object depositRecords(StubExchange ex) {
        JSONObject req = ex.requestBody();
        JSONObject in = inpatient(req.getString("inHospNo"));
        if (in == null) {
            return StubData.frontFail(ex, "未查询到住院信息");
        }
        JSONArray items = new JSONArray();
        for (Object o : in.getJSONArray("deposits")) {
            JSONObject d = (JSONObject) o;
            String time = d.containsKey("time") ? d.getString("time") : d.getString("date") + " 10:00:00";
            if (within(time.substring(0, 10), req)) {
                items.add(new JSONObject(true).fluentPut("prePayCost", d.getString("prePayCost")).fluentPut("prePayDateTime", time)
                        .fluentPut("payChannel", d.getString("payChannel")));
            }
        }
        return StubData.front(ex, new JSONObject().fluentPut("items", items));
    }

    private static Object ordItems(StubExchange ex) {
        JSONObject req = ex.requestBody();
        JSONObject in = inpatient(req.getString("inHospNo"));
        if (in == null) {
            return StubData.frontFail(ex, "未查询到住院信息");
        }
        JSONArray items = new JSONArray();
        for (Object o : in.getJSONArray("ordItems")) {
            JSONObject item = (JSONObject) o;
            if (within(item.getString("date"), req)) {
                items.add(new JSONObject(true).fluentPut("feeType", item.getString("feeType")).fluentPut("amount", item.getString("amount"))
                        .fluentPut("feeDate", item.getString("date")));
            }
        }
        return StubData.front(ex, new JSONObject().fluentPut("ordItem", items));
    }

    /** Adds a deposit to the admission (admID or inHospNo); a repeated flowNo gets its first receipt back. */
    private static Object deposit(StubExchange ex) {
        JSONObject req = ex.requestBody();
        JSONObject in = inpatient(req.getString("admID"));
        in = in != null ? in : inpatient(req.getString("inHospNo"));
        if (in == null) {
            return StubData.frontFail(ex, "未查询到住院信息");
        }
        JSONObject same = req.getString("flowNo") == null ? null : StubData.find(in, "deposits", "flowNo", req.getString("flowNo"));
        if (same != null) {
            return StubData.front(ex, new JSONObject().fluentPut("receiptId", same.getString("receiptId")));
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(req.getString("amount"));
        } catch (RuntimeException e) {
            return StubData.frontFail(ex, "充值金额不正确");
        }
        if (amount.signum() <= 0) {
            return StubData.frontFail(ex, "充值金额不正确");
        }
        JSONObject d = new JSONObject(true);
        d.put("prePayCost", amount.toPlainString());
        d.put("time", now());
        d.put("payChannel", req.getString("payChannel"));
        d.put("flowNo", req.getString("flowNo"));
        d.put("receiptId", "YJ" + (++receipts));
        in.getJSONArray("deposits").add(d);
        return StubData.front(ex, new JSONObject().fluentPut("receiptId", d.getString("receiptId")));
    }

    /** HIS's bill of a platform order (orderid = the pay's trade number): the money it settled, none if none. */
    private static Object realTimeBill(StubExchange ex) {
        JSONObject req = ex.requestBody();
        if (StubData.patient(req.getString("cardNo")) == null && inpatient(req.getString("cardNo")) == null) {
            return StubData.gatewayFail(ex, "未查询到患者信息");
        }
        JSONArray items = new JSONArray();
        for (Object o : PAID) {
            JSONObject p = (JSONObject) o;
            String id = req.getString("orderid");
            if (id != null && (id.equals(p.getString("posid")) || id.equals(p.getString("flowNo")))) {
                items.add(new JSONObject().fluentPut("money", p.getString("amount")));
            }
        }
        return StubData.gateway(ex, new JSONObject().fluentPut("items", items));
    }

    /** A refund's state (orderNo = the order's outTradeNo, refundOrderNo = the refund number) as the payment platform keeps it. */
    private static Object queryRefund(StubExchange ex) {
        JSONObject req = ex.requestBody();
        JSONObject order = PlatformServiceRoutes.order(req.getString("orderNo"));
        JSONObject refund = order == null ? null : StubData.find(order, "refunds", "refundNo", req.getString("refundOrderNo"));
        return refund == null ? StubData.gatewayFail(ex, "退款单不存在") : StubData.gateway(ex, new JSONObject().fluentPut("status", refund.getString("status")));
    }
}
