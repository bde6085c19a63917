// Part of the stand-in server (see StubServer): the HIS's appointment, registration and nucleic-acid paths.
// Registrations take and free slots of the shared schedules (StubData.HIS); each registration is kept here
// (locked, booked, paid, cancelled, refunded), as are the nucleic-acid orders of the HIS API service. A paid
// registration of the nucleic-acid clinic opens a visit with its unpaid test bill among the outpatient visits
// (OutpatientRoutes). A nucleic-acid order is booked only once its payer has paid it (in the tests, test code
// marks it paid); its result is the one the seed (stub-data/appointment.json) gives its package. The HIS API's
// pay order query and close (/his-api/payOrder) and the SDY payment front's result query
// (/sdy/paymentPlatforms/paymentResultInquiry) answer from the payment platform's orders.
package com.tormeria.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class AppointmentRoutes {

    private static final JSONObject DATA = StubData.load("appointment.json");
    /** Registrations by appointId. */
    private static final Map<String, JSONObject> REGISTRATIONS = new LinkedHashMap<>();
    /** Nucleic-acid orders of /his-api/pay/payment by orderId. */
    private static final Map<String, JSONObject> NUCLEIC_ORDERS = new LinkedHashMap<>();
    /** Pay orders closed through /his-api/payOrder/closeOrder. */
    private static final Set<String> CLOSED = Collections.synchronizedSet(new HashSet<>());
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() % 1_000_000 * 100);

    private AppointmentRoutes() {
    }

    static void register(StubServer server) {
        String front = "/his-front/appointment/";
        server.on(front + "confirmRegister", ex -> book(ex, ex.requestBody(), ex.requestBody().getString("rbasId"), ex.requestBody().getString("timeArrangeId"), "booked"));
        server.on(front + "dayRegister", AppointmentRoutes::dayRegister);
        server.on(front + "reservationRefund", ex -> release(ex, ex.requestBody(), "booked,paid", "cancelled"));
        server.on(front + "dayRefundNumber", AppointmentRoutes::dayRefundNumber);
        server.on(front + "nucleicAcidAppointmentRes", AppointmentRoutes::nucleicAppointment);
        server.on(front + "getAppointRecord", ex -> appointRecords(ex, true));
        server.on("/his-api/appoint/getAppointRecord", ex -> appointRecords(ex, false));
        // the HIS API service's registration payments (a booking's is named by its schedule, schemaId)
        server.on("/his-api/appoint/dayPayRegistration", ex -> viaApi(ex, pay(ex, ex.requestBody())));
        server.on("/his-api/appoint/confirmRegister", ex -> viaApi(ex, pay(ex, ex.requestBody().fluentPut("scheduleId", ex.requestBody().getString("schemaId")))));
        // the HIS front machine (GateWayCommonUtil: his_front_url + business code)
        server.on("/hisfront/confirmAppointment", AppointmentRoutes::lock);
        server.on("/hisfront/confirmAppointmentPay", AppointmentRoutes::pay);
        server.on("/hisfront/dayRegistrationPay", AppointmentRoutes::pay);
        server.on("/hisfront/returnPay", ex -> release(ex, ex.requestBody(), "paid", "refunded"));
        server.on("/hisfront/cancelAppointment", ex -> release(ex, ex.requestBody(), "locked,booked", "cancelled"));
        server.on("/hisfront/cancelRegister", ex -> release(ex, ex.requestBody(), "locked,booked,paid", "cancelled"));
        server.on("/hisfront/getTimeInfo", AppointmentRoutes::timeInfo);
        // the HIS API service's nucleic-acid paths
        server.on("/his-api/nucleicAcid/queryPackage", ex -> packages(ex, false));
        server.on("/his-api/nucleicAcid/queryPackageInfo", ex -> packages(ex, true));
        server.on("/his-api/nucleicAcid/queryAppointment", ex -> nucleicOrder(ex, null));
        server.on("/his-api/nucleicAcid/payAppointment", ex -> nucleicOrder(ex, "已预约"));
        server.on("/his-api/nucleicAcid/queryResult", AppointmentRoutes::nucleicResult);
        server.on("/his-api/pay/payment", AppointmentRoutes::payment);
        server.on("/his-api/payOrder/queryOrder", ex -> payOrder(ex, false));
        server.on("/his-api/payOrder/closeOrder", ex -> payOrder(ex, true));
        server.on("/sdy/paymentPlatforms/paymentResultInquiry", AppointmentRoutes::paymentResult);
    }

    private static String nextId(String prefix) {
        return prefix + IDS.incrementAndGet();
    }

    /** Takes a slot of the schedule (the given time arrangement, else the first free one) and keeps a registration. */
    private static Object book(StubExchange ex, JSONObject body, String scheduleId, String timeArrangeId, String status) {
        String card = body.getString("cardNo") != null ? body.getString("cardNo") : body.getString("patientId");
        JSONObject patient = StubData.patient(card);
        if (patient == null) {
            return StubData.frontFail(ex, "就诊卡不存在:" + card);
        }
        JSONObject schedule = schedule(scheduleId);
        if (schedule == null) {
            return StubData.frontFail(ex, "排班不存在:" + scheduleId);
        }
        if (body.getString("clinicDate") != null && !body.getString("clinicDate").equals(schedule.getString("date"))) {
            return StubData.frontFail(ex, "排班日期不符:" + body.getString("clinicDate"));
        }
        JSONObject slot = null;
        for (Object item : schedule.getJSONArray("slots")) {
            JSONObject s = (JSONObject) item;
            boolean named = timeArrangeId != null && (timeArrangeId.equals(s.getString("timeArrangeId")) || timeArrangeId.equals(s.getString("startTime")));
            if (named || slot == null && !s.getBooleanValue("taken")) {
                slot = s;
            }
            if (named) {
                break;
            }
        }
        if (slot == null || slot.getBooleanValue("taken") || schedule.getIntValue("regAvailable") <= 0) {
            return StubData.frontFail(ex, "号源已约满");
        }
        slot.put("taken", true);
        schedule.put("regAvailable", schedule.getIntValue("regAvailable") - 1);
        JSONObject doctor = StubData.find(StubData.HIS, "doctors", "docCode", schedule.getString("docCode"));
        JSONObject dept = StubData.find(StubData.HIS, "departments", "deptCode", schedule.getString("deptCode"));
        JSONObject reg = new JSONObject(true);
        reg.put("appointId", nextId("A"));
        reg.put("receiptId", nextId("R"));
        reg.put("no", slot.getString("no"));
        reg.put("cardNo", patient.getString("cardNo"));
        reg.put("patientId", patient.getString("patientId"));
        reg.put("scheduleId", scheduleId);
        reg.put("timeArrangeId", slot.getString("timeArrangeId"));
        reg.put("admDate", schedule.getString("date"));
        reg.put("time", slot.getString("startTime") + "-" + slot.getString("endTime"));
        reg.put("startTime", slot.getString("startTime"));
        reg.put("address", dept == null ? "" : dept.getString("address"));
        reg.put("fee", new BigDecimal(doctor.getString("regFee")).add(new BigDecimal(doctor.getString("diagFee"))).toPlainString());
        reg.put("status", status);
        REGISTRATIONS.put(reg.getString("appointId"), reg);
        JSONObject answer = new JSONObject(true);
        answer.put("appointId", reg.getString("appointId"));
        answer.put("no", reg.getString("no"));
        answer.put("admitAddress", reg.getString("address"));
        answer.put("admitTimeRange", reg.getString("time"));
        answer.put("takeAddress", reg.getString("address"));
        answer.put("takeTime", reg.getString("startTime"));
        answer.put("receiptId", reg.getString("receiptId"));
        return StubData.front(ex, answer);
    }

    /** A schedule of the HIS, else one of this area's own (appointment.json). */
    private static JSONObject schedule(String scheduleId) {
        JSONObject schedule = StubData.find(StubData.HIS, "schedules", "scheduleId", scheduleId);
        return schedule != null ? schedule : StubData.find(DATA, "schedules", "scheduleId", scheduleId);
    }

    /** A paid same-day registration: pays the registration locked as rbasId, else takes a slot of the schedule rbasId. */
    private static Object dayRegister(StubExchange ex) {
        JSONObject body = ex.requestBody();
        JSONObject reg = REGISTRATIONS.get(body.getString("rbasId"));
        if (reg == null) {
            Object booked = book(ex, body, body.getString("rbasId"), null, "paid");
            if (!"1".equals(((JSONObject) booked).getString("code"))) {
                return booked;
            }
            reg = REGISTRATIONS.get(((JSONObject) booked).getJSONObject("body").getString("appointId"));
        } else if (!"locked,booked".contains(reg.getString("status"))) {
            return StubData.frontFail(ex, "挂号状态不可缴费:" + reg.getString("status"));
        }
        reg.put("status", "paid");
        JSONObject msg = body.getJSONObject("respMsg");
        reg.put("paid", msg == null ? body.getString("regFee") : msg.getString("bankTranAmt"));
        JSONObject answer = new JSONObject(true);
        answer.put("appointId", reg.getString("appointId"));
        answer.put("receiptId", reg.getString("receiptId"));
        answer.put("admitAddress", reg.getString("address"));
        return StubData.front(ex, answer);
    }

    /** The registration named by appointId, else the newest one of the schedule and card, that is in one of the states. */
    static JSONObject registration(JSONObject body, String states) {
        JSONObject reg = REGISTRATIONS.get(body.getString("appointId"));
        if (reg == null) {
            String schedule = body.getString("scheduleId") != null ? body.getString("scheduleId") : body.getString("lockQueueNo");
            for (JSONObject r : REGISTRATIONS.values()) {
                if (r.getString("scheduleId").equals(schedule) && states.contains(r.getString("status")) && (body.getString("cardNo") == null
                        || body.getString("cardNo").equals(r.getString("cardNo")) || body.getString("cardNo").equals(r.getString("patientId")))) {
                    reg = r;
                }
            }
        }
        return reg != null && states.contains(reg.getString("status")) ? reg : null;
    }

    /** Cancels or refunds a registration and frees its slot. */
    private static Object release(StubExchange ex, JSONObject body, String states, String newStatus) {
        JSONObject reg = registration(body, states);
        if (reg == null) {
            return StubData.frontFail(ex, "挂号记录不存在或状态不符:" + body.getString("appointId"));
        }
        reg.put("status", newStatus);
        JSONObject visit = StubData.find(OutpatientRoutes.DATA, "visits", "admId", reg.getString("visitId"));
        if (visit != null && !visit.getJSONArray("bills").getJSONObject(0).getBooleanValue("paid")) {
            OutpatientRoutes.DATA.getJSONArray("visits").remove(visit);
        }
        JSONObject schedule = schedule(reg.getString("scheduleId"));
        JSONObject slot = StubData.find(schedule, "slots", "timeArrangeId", reg.getString("timeArrangeId"));
        slot.put("taken", false);
        schedule.put("regAvailable", schedule.getIntValue("regAvailable") + 1);
        JSONObject answer = new JSONObject(true);
        answer.put("appointId", reg.getString("appointId"));
        answer.put("status", newStatus);
        return StubData.front(ex, answer);
    }

    /** Same-day refund: {tradeId (the receipt), cardNO}, not wrapped in a FrontRequest. */
    private static Object dayRefundNumber(StubExchange ex) {
        JSONObject request = ex.json();
        for (JSONObject reg : REGISTRATIONS.values()) {
            if (reg.getString("receiptId").equals(request.getString("tradeId")) && reg.getString("cardNo").equals(request.getString("cardNO"))) {
                JSONObject body = new JSONObject();
                body.put("appointId", reg.getString("appointId"));
                return release(ex, body, "paid", "refunded");
            }
        }
        return StubData.frontFail(ex, "未找到可退的挂号:" + request.getString("tradeId"));
    }

    /** A nucleic-acid registration paid at the HIS: {tradeId, cardNO, patientId, telphone, schedId}. */
    private static Object nucleicAppointment(StubExchange ex) {
        JSONObject request = ex.json();
        JSONObject patient = new JSONObject();
        patient.put("cardNo", request.getString("cardNO"));
        Object booked = book(ex, patient, request.getString("schedId"), null, "paid");
        JSONObject answer = (JSONObject) booked;
        if (!"1".equals(answer.getString("code"))) {
            return answer;
        }
        JSONObject reg = REGISTRATIONS.get(answer.getJSONObject("body").getString("appointId"));
        reg.put("paid", reg.getString("fee"));
        JSONObject body = new JSONObject(true);
        body.put("orderId", reg.getString("appointId"));
        body.put("attention", "请于" + reg.getString("admDate") + " " + reg.getString("time") + "到" + reg.getString("address") + "采样");
        body.put("fee", reg.getString("fee"));
        body.put("clinicNo", reg.getString("receiptId"));
        answer.put("body", body);
        return answer;
    }

    /** The charge records (status "1", the only kind kept here) of a card since startDate: one row per paid registration, two (pay and refund) per refunded one. */
    private static Object appointRecords(StubExchange ex, boolean frontMachine) {
        JSONObject body = ex.requestBody();
        boolean charges = body.getString("status") == null || body.getString("status").isEmpty() || "1".equals(body.getString("status"));
        JSONObject patient = StubData.patient(body.getString("cardNo"));
        if (patient == null) {
            return frontMachine ? StubData.frontFail(ex, "就诊卡不存在") : StubData.gatewayFail(ex, "就诊卡不存在");
        }
        String since = body.getString("startDate") == null ? "" : body.getString("startDate");
        JSONArray items = new JSONArray();
        for (JSONObject reg : REGISTRATIONS.values()) {
            int rows = !charges ? 0 : "paid".equals(reg.getString("status")) ? 1 : "refunded".equals(reg.getString("status")) ? 2 : 0;
            if (reg.getString("cardNo").equals(patient.getString("cardNo")) && reg.getString("admDate").compareTo(since) >= 0) {
                for (int i = 0; i < rows; i++) {
                    JSONObject item = new JSONObject(true);
                    item.put("appointId", reg.getString("appointId"));
                    items.add(item);
                }
            }
        }
        JSONObject data = new JSONObject();
        data.put("items", items);
        return frontMachine ? StubData.front(ex, data) : StubData.gateway(ex, data);
    }

    /** Locks a slot for an order: {scheduleCode, beginTime, patientId, cardNo, orderId}. */
    private static Object lock(StubExchange ex) {
        JSONObject body = ex.requestBody();
        return book(ex, body, body.getString("scheduleCode"), body.getString("beginTime"), "locked");
    }

    /** Pays a locked or booked registration: PayRegistrationReq. */
    private static Object pay(StubExchange ex) {
        return pay(ex, ex.requestBody());
    }

    static JSONObject pay(StubExchange ex, JSONObject body) {
        JSONObject reg = registration(body, "locked,booked");
        if (reg == null) {
            return StubData.frontFail(ex, "未找到待缴费的挂号:" + body.getString("appointId"));
        }
        JSONObject msg = body.getJSONObject("respMsg");
        reg.put("status", "paid");
        reg.put("paid", msg == null ? body.getString("regFee") : msg.getString("payment"));
        nucleicVisit(reg);
        JSONObject answer = new JSONObject(true);
        answer.put("admId", reg.getString("receiptId"));
        answer.put("receiptId", reg.getString("receiptId"));
        answer.put("admitAddress", reg.getString("address"));
        answer.put("appointId", reg.getString("appointId"));
        answer.put("no", reg.getString("no"));
        return StubData.front(ex, answer);
    }

    /** A front-machine answer as the HIS API service gives it (GatewayResponse: code, msg, data). */
    static JSONObject viaApi(StubExchange ex, JSONObject front) {
        return "1".equals(front.getString("code")) ? StubData.gateway(ex, front.get("body")) : StubData.gatewayFail(ex, front.getString("message"));
    }

    /** The free slots of a schedule: {scheduleItemCode, serviceDate}. */
    private static Object timeInfo(StubExchange ex) {
        JSONObject body = ex.requestBody();
        JSONObject schedule = schedule(body.getString("scheduleItemCode"));
        if (schedule == null) {
            return StubData.frontFail(ex, "排班不存在:" + body.getString("scheduleItemCode"));
        }
        JSONArray items = new JSONArray();
        for (Object item : schedule.getJSONArray("slots")) {
            if (!((JSONObject) item).getBooleanValue("taken")) {
                items.add(item);
            }
        }
        JSONObject data = new JSONObject();
        data.put("items", items);
        return StubData.front(ex, data);
    }

    /** queryPackage: the packages (all, or the one of cbm); queryPackageInfo: one package by cbm. */
    private static Object packages(StubExchange ex, boolean one) {
        String cbm = ex.requestBody().getString("cbm");
        JSONArray rows = new JSONArray();
        for (Object item : DATA.getJSONArray("packages")) {
            if (cbm == null || cbm.isEmpty() && !one || cbm.equals(((JSONObject) item).getString("cbm"))) {
                rows.add(item);
            }
        }
        if (rows.isEmpty()) {
            return StubData.gatewayFail(ex, "核酸套餐不存在:" + cbm);
        }
        if (one) {
            return StubData.gateway(ex, rows.get(0));
        }
        JSONObject data = new JSONObject();
        data.put("rows", new JSONObject(Map.of("rowData", rows)));
        return StubData.gateway(ex, data);
    }

    /** A bill of nucleic-acid order: PaymentEncryptionReq; data is the JSON string of the WeChat pay parameters. */
    private static Object payment(StubExchange ex) {
        JSONObject body = ex.requestBody();
        String orderId = field(body, "orderId");
        String amount = field(body, "MZFJE");
        if (orderId == null || orderId.isEmpty() || amount == null || !amount.matches("\\d+(\\.\\d+)?") || new BigDecimal(amount).signum() <= 0) {
            return StubData.gatewayFail(ex, "订单号或金额无效");
        }
        JSONObject order = NUCLEIC_ORDERS.computeIfAbsent(orderId, id -> new JSONObject(true));
        order.put("orderId", orderId);
        order.put("amount", amount);
        order.put("name", field(body, "CZFFXM"));
        order.put("openId", field(body, "CZFFID"));
        order.putIfAbsent("state", "待支付");
        JSONObject pay = new JSONObject(true);
        pay.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("nonceStr", nextId("N"));
        pay.put("package", "prepay_id=wx" + orderId);
        pay.put("signType", "MD5");
        pay.put("paySign", Integer.toHexString((orderId + amount).hashCode()));
        return StubData.gateway(ex, pay.toJSONString());
    }

    /** A field of the body whatever the case of its name (Jackson writes MZFJE as mzfje). */
    private static String field(JSONObject body, String name) {
        for (Map.Entry<String, Object> e : body.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue() == null ? null : String.valueOf(e.getValue());
            }
        }
        return null;
    }

    /** queryAppointment (state null) or payAppointment (books the order once it is paid): {orderId}. */
    private static Object nucleicOrder(StubExchange ex, String newState) {
        JSONObject order = NUCLEIC_ORDERS.get(ex.requestBody().getString("orderId"));
        if (order == null) {
            return StubData.gatewayFail(ex, "核酸订单不存在:" + ex.requestBody().getString("orderId"));
        }
        if (newState != null && !"已支付".equals(order.getString("state"))) {
            return StubData.gatewayFail(ex, "核酸订单" + order.getString("state") + "，不可预约:" + order.getString("orderId"));
        }
        if (newState != null) {
            order.put("state", newState);
        }
        return StubData.gateway(ex, order);
    }

    /** A nucleic-acid order of /his-api/pay/payment (null if none): its state is 待支付 until the payer pays it (已支付), then 已预约 once booked. */
    static JSONObject nucleicAcidOrder(String orderId) {
        return NUCLEIC_ORDERS.get(orderId);
    }

    /** The result of a booked nucleic-acid order, the seed's result of its package: {orderId}. */
    private static Object nucleicResult(StubExchange ex) {
        JSONObject order = NUCLEIC_ORDERS.get(ex.requestBody().getString("orderId"));
        String found = order == null || !"已预约".equals(order.getString("state")) ? null : DATA.getJSONObject("results").getString(packageOf(order.getString("amount")));
        if (found == null) {
            return StubData.gatewayFail(ex, "无核酸检测结果:" + ex.requestBody().getString("orderId"));
        }
        JSONObject result = new JSONObject(true);
        result.put("orderId", order.getString("orderId"));
        result.put("result", found);
        result.put("reportTime", java.time.LocalDate.now().toString());
        return StubData.gateway(ex, result);
    }

    /** The package (cbm) whose fee, its item types 1 and 3 as the program sums them, is the amount; null if none. */
    private static String packageOf(String amount) {
        for (Object item : DATA.getJSONArray("packages")) {
            BigDecimal fee = BigDecimal.ZERO;
            for (Object row : ((JSONObject) item).getJSONArray("rowInfo")) {
                String type = ((JSONObject) row).getString("ixmlx");
                fee = "1".equals(type) || "3".equals(type) ? fee.add(new BigDecimal(((JSONObject) row).getString("msj"))) : fee;
            }
            if (fee.compareTo(new BigDecimal(amount)) == 0) {
                return ((JSONObject) item).getString("cbm");
            }
        }
        return null;
    }

    /** A paid registration of the nucleic-acid clinic's schedules opens a visit there with the unpaid test bill (voided when the registration is). */
    private static void nucleicVisit(JSONObject reg) {
        JSONObject clinic = DATA.getJSONObject("nucleicClinic");
        JSONObject schedule = schedule(reg.getString("scheduleId"));
        if (!clinic.getJSONArray("scheduleIds").contains(reg.getString("scheduleId"))) {
            return;
        }
        JSONObject bill = (JSONObject) clinic.getJSONObject("bill").clone();
        bill.put("billNo", nextId("H"));
        JSONObject visit = new JSONObject(true);
        visit.put("admId", nextId("HS"));
        visit.put("cardNo", reg.getString("cardNo"));
        visit.put("date", reg.getString("admDate"));
        visit.put("deptCode", schedule.getString("deptCode"));
        visit.put("deptName", clinic.getString("deptName"));
        visit.put("docCode", schedule.getString("docCode"));
        visit.put("docName", StubData.find(StubData.HIS, "doctors", "docCode", schedule.getString("docCode")).getString("docName"));
        visit.put("receptId", reg.getString("receiptId"));
        visit.put("admType", "O");
        visit.put("bills", new JSONArray().fluentAdd(bill));
        OutpatientRoutes.DATA.getJSONArray("visits").add(visit);
        reg.put("visitId", visit.getString("admId"));
    }

    /** queryOrder: {payNo, status} of the pay order (CLOSED once closed here); closeOrder: {status} SUCCESS if it was unpaid. Body {orderNo}. */
    private static Object payOrder(StubExchange ex, boolean close) {
        String orderNo = ex.requestBody().getString("orderNo");
        JSONObject order = PlatformServiceRoutes.order(orderNo);
        if (order == null) {
            return StubData.gatewayFail(ex, "支付订单不存在:" + orderNo);
        }
        String status = CLOSED.contains(orderNo) ? "CLOSED" : order.getString("status");
        JSONObject data = new JSONObject(true);
        if (close) {
            data.put("status", "NOTPAY".equals(status) && CLOSED.add(orderNo) ? "SUCCESS" : "FAIL");
        } else {
            data.put("payNo", order.getString("tradeNo"));
            data.put("status", status);
        }
        return StubData.gateway(ex, data);
    }

    /** The SDY payment front's result of an order: {ordNo} -> {ordNo, ordSts ("1" paid, "0" not), tsPayId}. */
    private static Object paymentResult(StubExchange ex) {
        String ordNo = ex.json().getString("ordNo");
        JSONObject order = PlatformServiceRoutes.order(ordNo);
        if (order == null) {
            return StubData.gatewayFail(ex, "订单不存在:" + ordNo);
        }
        JSONObject data = new JSONObject(true);
        data.put("ordNo", ordNo);
        data.put("ordSts", "SUCCESS".equals(order.getString("status")) ? "1" : "0");
        data.put("tsPayId", order.getString("tradeNo"));
        return StubData.gateway(ex, data);
    }
}
