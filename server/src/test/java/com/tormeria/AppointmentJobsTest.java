/*
 * Integration tests that drive the registration, nucleic-acid and admission HTTP routes, the
 * RabbitMQ delayed queues and the scheduled closing task, then check the outcome in
 * appointment_record, appointment_payorder and related tables through jdbc, and at the HIS and
 * payment routes under STUB. Most tests create their own bookings under a nanoTime-suffixed user,
 * so repeated runs don't see each other's rows. Many tests cancel those bookings at the end, which
 * returns the slots of the shared schedules S1101 and S1102. Background effects such as push
 * messages and queue consumers are awaited by polling, up to 50 times at 100 ms. The private
 * helpers book, read a row, count free slots, pay and poll a status, on top of the inherited post,
 * get, booking, payRequest and pay(String).
 */
package com.tormeria;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.stubs.server.StandInState;
import com.tormeria.wisdommedical.rabbitmq.RabbitMqConfig;
import com.tormeria.wisdommedical.task.AppointmentMessagesClosedTask;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.LinkedMultiValueMap;

/** The appointment jobs: booking, paying, cancelling, refunds, nucleic acid, admission requests, delayed orders. */
class AppointmentJobsTest extends OrderFlows {

    /**
     * Called directly by the timer test, so that its two passes run at a known moment and in a
     * known order.
     */
    @Autowired
    private AppointmentMessagesClosedTask closedTask;

    /**
     * Puts messages straight onto the delayed queues by name through the default exchange (""),
     * without going through the code that would normally send them.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;

    private static final String APPOINT = "/api/v1/appoint/";

    /**
     * Creates an advance booking for card C0001 and requires code "1", with the whole answer
     * attached as the failure description. Returns the data field, the sysAppointmentId that row
     * and the cancel route take.
     */
    private String book(String scheduleId, String userId) {
        JSONObject answer = post(APPOINT + "appointmentCreateOrder", booking(scheduleId, "C0001", userId));
        assertThat(answer.getString("code")).as(answer.toJSONString()).isEqualTo("1");
        return answer.getString("data");
    }

    /**
     * queryForMap requires exactly one matching row and throws otherwise, so an unknown id fails
     * the test here instead of giving an empty map.
     */
    private Map<String, Object> row(String sysAppointmentId) {
        return jdbc.queryForMap("select * from appointment_record where sys_appointment_id = ?", sysAppointmentId);
    }

    /**
     * The free-slot count is the number of items that the HIS time-info route lists for the
     * schedule. Tests read it before and after an action to see a slot taken or returned.
     */
    private int freeSlots(String scheduleId) {
        JSONObject request = new JSONObject();
        request.put("body", Map.of("scheduleItemCode", scheduleId));
        return post(STUB + "/hisfront/getTimeInfo", request).getJSONObject("body").getJSONArray("items").size();
    }

    @Test
    void bookingIsListedShownAndCancelledAtTheHis() throws InterruptedException {
        // A unique user makes the list query below return only these three bookings, which
        // containsExactlyInAnyOrder depends on.
        String user = "U-book-" + System.nanoTime();
        int free = freeSlots("S1101");
        String first = book("S1101", user);
        String second = book("S1101", user);
        String today = book("S1102", user);
        // Each booking on S1101 takes one slot. If free was 10, the count must now read 8, while
        // the booking on S1102 leaves S1101 alone.
        assertThat(freeSlots("S1101")).isEqualTo(free - 2);
        // Right after booking, before any pay route is called, the row already holds status 7,
        // amount "23.0" and appointment type 1.
        assertThat(row(first)).containsEntry("appoint_status", 7).containsEntry("pay_amount", "23.0").containsEntry("appointment_type", 1);

        // tomorrow's bookings are coming (1), today's is of the day (0)
        JSONObject list = get(APPOINT + "getMyRegistrationList?userId={u}&hospitalCode=H0001", user);
        // Each listed entry is reduced to "id:isTheDay", so both the ids and the day flags are
        // checked in one comparison.
        assertThat(list.getJSONArray("data")).extracting(o -> ((JSONObject) o).getString("sysAppointmentId") + ":" + ((JSONObject) o).getString("isTheDay"))
                .containsExactlyInAnyOrder(first + ":1", second + ":1", today + ":0");
        JSONObject detail = get(APPOINT + "getMyRegistrationDetail?sysAppointmentId={s}", first).getJSONObject("data");
        assertThat(detail.getString("isTheDay")).isEqualTo("1");
        assertThat(get(APPOINT + "getMyRegistrationDetail?sysAppointmentId={s}", today).getJSONObject("data").getString("isTheDay")).isEqualTo("0");
        assertThat(detail.getString("patientCardNo")).isEqualTo("C0001");
        assertThat(detail.getString("takeAddress")).isEqualTo("门诊楼二层");
        // The amount shown for confirming payment equals the pay_amount stored for the booking.
        assertThat(get(APPOINT + "getConfirmPayInfo?sysAppointmentId={s}", first).getJSONObject("data").getString("payAccount")).isEqualTo("23.0");
        // the booking's message goes to the push centre in the background
        for (int i = 0; i < 50 && get(STUB + "/stub/push/sent?to={o}", first).getJSONArray("data").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertThat(get(STUB + "/stub/push/sent?to={o}", first).getJSONArray("data")).hasSize(1);

        // A cancelled booking moves to status 5 and gives back its slot.
        assertThat(get(APPOINT + "cancelAppointment?sysAppointmentId={s}", first).getString("code")).isEqualTo("1");
        assertThat(row(first)).containsEntry("appoint_status", 5);
        // Only the first booking has been returned so far: free − 2 + 1 = free − 1.
        assertThat(freeSlots("S1101")).isEqualTo(free - 1);
        // a cancelled booking can't be cancelled again; an unknown one isn't found
        assertThat(get(APPOINT + "cancelAppointment?sysAppointmentId={s}", first).getString("msg")).contains("不可取消");
        // A cancel request for an id with no record answers this fixed message.
        assertThat(get(APPOINT + "cancelAppointment?sysAppointmentId=none").getString("msg")).isEqualTo("没有当前挂号订单取消失败");
        // The remaining two bookings are cancelled as well, so the shared schedules get their
        // slots back for the other tests.
        assertThat(get(APPOINT + "cancelAppointment?sysAppointmentId={s}", second).getString("code")).isEqualTo("1");
        get(APPOINT + "cancelAppointment?sysAppointmentId={s}", today);
    }

    @Test
    void bookingErrorsComeFromTheHisOrTheForm() {
        // The HIS refuses the card, and the answer puts the HIS's reason, with the card number,
        // after a fixed prefix.
        JSONObject unknownCard = post(APPOINT + "appointmentCreateOrder", booking("S1101", "C9999", "U-x"));
        assertThat(unknownCard.getString("msg")).isEqualTo("预约挂号失败就诊卡不存在:C9999");
        JSONObject noSchedule = booking("S1101", "C0001", "U-x");
        // Without scheduleHisId, the request is rejected with that field's validation message
        // before any booking is tried.
        noSchedule.remove("scheduleHisId");
        assertThat(post(APPOINT + "appointmentCreateOrder", noSchedule).getString("msg")).isEqualTo("HIS排班ID不能为空");
        // An empty id is rejected as missing, while an unknown id (next line) gets the general
        // lookup-failure message.
        assertThat(get(APPOINT + "getMyRegistrationDetail?sysAppointmentId=").getString("msg")).isEqualTo("sysAppointmentId不能为空");
        assertThat(get(APPOINT + "getMyRegistrationDetail?sysAppointmentId=none").getString("msg")).isEqualTo("查询我的挂号详情失败");
    }

    @Test
    void confirmAppointmentRegistersAgainAtTheHis() {
        String id = book("S1101", "U-confirm-" + System.nanoTime());
        assertThat(get(APPOINT + "getConfirmAppointment?sysAppointmentId={s}", id).getString("data")).isEqualTo("预约挂号成功");
        // Confirming registers the booking at the HIS again. The number the HIS returns is stored
        // as appointment_no and differs from the original appointment_id.
        assertThat(row(id).get("appointment_no")).isNotEqualTo(row(id).get("appointment_id"));
        get(APPOINT + "cancelAppointment?sysAppointmentId={s}", id);
    }

    @Test
    void sameDayRegistrationOfNoFeeIsConfirmedAtTheHisAtOnce() {
        // A same-day order built from the advance-booking form, with the extra fields the same-day
        // route reads.
        JSONObject order = booking("S1102", "C0001", "U-day-" + System.nanoTime());
        order.put("deptName", "内科");
        order.put("regFee", "0");
        order.put("diagFee", "0");
        order.put("otherFee", "0");
        order.put("appointmentNo", "S1102");
        String free = post(APPOINT + "dayAppointmentCreateOrder", order).getString("data");
        // With every fee "0" there is nothing to pay, so the order is confirmed at the HIS on the
        // spot: status 7, the success remark, and a receipt id starting with "R".
        assertThat(row(free)).containsEntry("appoint_status", 7).containsEntry("remark", "支付成功，his挂号确认成功");
        assertThat((String) row(free).get("recept_id")).startsWith("R");
        // A fee of 12 leaves the order in status 2, awaiting payment, with the amount kept exactly
        // as sent ("12").
        order.put("regFee", "12");
        String unpaid = post(APPOINT + "dayAppointmentCreateOrder", order).getString("data");
        assertThat(row(unpaid)).containsEntry("appoint_status", 2).containsEntry("pay_amount", "12");
        // A fee that is not a number makes the route fail with code "0".
        order.put("regFee", "twelve");
        assertThat(post(APPOINT + "dayAppointmentCreateOrder", order).getString("code")).isEqualTo("0");
    }

    @Test
    void delayedCancelCancelsOnlyOrdersStillWaitingForPayment() throws InterruptedException {
        String waiting = book("S1101", "U-delay-" + System.nanoTime());
        String paid = book("S1101", "U-delay-" + System.nanoTime());
        // Only the order set to status 2 counts as waiting for payment. The other keeps the status
        // 7 it got at booking.
        jdbc.update("update appointment_record set appoint_status = 2 where sys_appointment_id = ?", waiting);
        // The message body is the JSON {"sysAppointmentId":"<id>"} built by concatenation, the
        // same shape for both orders.
        rabbitTemplate.convertAndSend("", RabbitMqConfig.DELAYED_QUEUE_NAME, "{\"sysAppointmentId\":\"" + waiting + "\"}");
        rabbitTemplate.convertAndSend("", RabbitMqConfig.DELAYED_QUEUE_NAME, "{\"sysAppointmentId\":\"" + paid + "\"}");
        // Polls for up to about 5 s until the waiting order reaches status 5.
        for (int i = 0; i < 50 && !Integer.valueOf(5).equals(row(waiting).get("appoint_status")); i++) {
            Thread.sleep(100);
        }
        assertThat(row(waiting)).containsEntry("appoint_status", 5);
        // The order in status 7 has no change to wait for, so a fixed 300 ms gives its message
        // time to be consumed before checking that the status is still 7.
        Thread.sleep(300);
        assertThat(row(paid)).containsEntry("appoint_status", 7);
    }

    @Test
    void timerMakesTodaysBookingsPayableAndCancelsTheUnpaidOnesAtTheHis() throws Exception {
        // Two bookings for today (S1102) and one for tomorrow (S1101). Only today's are in scope
        // for the timer.
        String stays = book("S1102", "U-timer-" + System.nanoTime());
        String paid = book("S1102", "U-timer-" + System.nanoTime());
        String later = book("S1101", "U-timer-" + System.nanoTime());
        // one of today's bookings was paid before the timer ran
        post(APPOINT + "appointmentPay", Map.of("sysAppointmentId", paid, "payChannel", "WECHAT", "payType", "JSAPI", "openId", "oStub-U0001",
                "hospitalCode", "H0001"));
        // The platform's notice for the paid booking is sent after its pay order is placed.
        pay(paid);
        // Waits until that notice has recorded one pay order, so the timer sees the booking as
        // paid and not as pending.
        assertThat(await(() -> jdbc.queryForObject("select count(*) from appointment_payorder where sys_appointment_id = ?", Integer.class, paid), 1)).isEqualTo(1);
        // Read before the cancel pass, which is expected to give back exactly one slot.
        int free = freeSlots("S1102");
        // The first pass turns today's unpaid booking into status 2 with its remark. It leaves the
        // paid booking and tomorrow's booking at 7.
        closedTask.changeOrderToWallPay();
        assertThat(row(stays)).containsEntry("appoint_status", 2).containsEntry("remark", "号源定时改为待支付");
        assertThat(row(paid)).containsEntry("appoint_status", 7);
        assertThat(row(later)).containsEntry("appoint_status", 7);
        // Runs after the first pass has put the booking in status 2. The booking ends cancelled
        // (status 5, cancle_type 2) and its S1102 slot is returned: free + 1.
        closedTask.changeOrderToCancel();
        assertThat(row(stays)).containsEntry("appoint_status", 5).containsEntry("cancle_type", 2)
                .containsEntry("remark", "超时未支付，号源已定时取消");
        assertThat(row(paid)).containsEntry("appoint_status", 7);
        assertThat(freeSlots("S1102")).isEqualTo(free + 1);
        get(APPOINT + "cancelAppointment?sysAppointmentId={s}", later);
        get(APPOINT + "cancelAppointment?sysAppointmentId={s}", paid);
    }

    @Test
    void nucleicPayRegistersAtTheHisAndShowsInTheHisRecords() {
        JSONObject request = new JSONObject();
        request.put("patientId", "P0002");
        request.put("patientCardNo", "C0002");
        request.put("scheduleHisId", "N1101");
        request.put("phoneNo", "13800000002");
        // Nucleic-acid payment registers the card at the HIS and answers the fee and a clinic
        // number starting with "R".
        JSONObject paid = post("/api/v1/nucleicacid/nucleicAppointmentPay", request).getJSONObject("data");
        assertThat(paid.getString("fee")).isEqualTo("15.00");
        assertThat(paid.getString("clinicNo")).startsWith("R");
        JSONObject records = new JSONObject();
        records.put("startDate", LocalDate.now().toString());
        records.put("cardNo", "C0002");
        records.put("status", "1");
        // The HIS record search for the card, from today with status "1", lists the order by its
        // orderId as appointId.
        assertThat(post(APPOINT + "appointmentRecord", records).getJSONObject("data").getJSONArray("items"))
                .extracting(o -> ((JSONObject) o).getString("appointId")).contains(paid.getString("orderId"));
        records.put("cardNo", "C7777");
        // For a card with no records, the search answers null data rather than an empty list.
        assertThat(post(APPOINT + "appointmentRecord", records).getJSONObject("data")).isNull();
        request.put("patientCardNo", "C7777");
        assertThat(post("/api/v1/nucleicacid/nucleicAppointmentPay", request).getString("msg")).isEqualTo("核酸预约失败就诊卡不存在:C7777");
    }

    @Test
    void nucleicOrderIsPaidBookedAndGivesAResult() {
        // The package query with no code lists two packages, while an unknown code ("XX") fails
        // with the message below.
        assertThat(post("/nucleicAcid/queryPackage", new JSONObject()).getJSONObject("data").getJSONObject("rows").getJSONArray("rowData")).hasSize(2);
        assertThat(post("/nucleicAcid/queryPackage", Map.of("cbm", "XX")).getString("msg")).isEqualTo("查询预约核酸套餐失败");
        assertThat(post("/nucleicAcid/queryPackageInfo", Map.of("cbm", "HS02")).getJSONObject("data").getString("cmc")).isEqualTo("核酸检测混管");
        String card = "C0002";
        JSONObject order = new JSONObject();
        order.put("cbm", "HS01");
        order.put("patientName", "李小红");
        order.put("cardNo", card);
        order.put("openId", "o-nucleic");
        order.put("id", "0");
        JSONObject pay = post("/nucleicAcid/payNucleicAcidOrder", order).getJSONObject("data");
        String id = pay.getString("nucleicacid");
        // The "pay" field is itself a JSON string. Its package value is "prepay_id=wx" followed by
        // the order id.
        assertThat(JSONObject.parseObject(pay.getString("pay")).getString("package")).isEqualTo("prepay_id=wx" + id);
        assertThat(post("/nucleicAcid/queryNucleicAcidOrder", Map.of("nucleicacid", id)).getJSONObject("data").getString("payAmount")).isEqualTo("33.00");
        assertThat(post("/nucleicAcid/queryNucleicAcidOrderList", Map.of("cardNo", card)).getJSONArray("data"))
                .extracting(o -> ((JSONObject) o).getString("nucleicacid")).contains(id);
        // There is no result before the order has been booked at the HIS.
        assertThat(post("/nucleicAcid/queryResult", Map.of("orderId", id)).getString("msg")).isEqualTo("查询核酸结果失败");
        // the HIS books the order once its payer has paid it
        assertThat(post("/nucleicAcid/payAppointment", Map.of("orderId", id)).getString("code")).isEqualTo("0");
        // After StandInState.payNucleicAcid marks the order paid, the same booking call answers
        // the booked state. The appointment and the result then become readable.
        StandInState.payNucleicAcid(id);
        assertThat(post("/nucleicAcid/payAppointment", Map.of("orderId", id)).getJSONObject("data").getString("state")).isEqualTo("已预约");
        assertThat(post("/nucleicAcid/queryAppointment", Map.of("orderId", id)).getJSONObject("data").getString("amount")).isEqualTo("33.00");
        assertThat(post("/nucleicAcid/queryResult", Map.of("orderId", id)).getJSONObject("data").getString("result")).isEqualTo("阴性");
    }

    @Test
    void admissionRequestIsPassedRefusedCancelledListedAndExported() {
        // A fresh card number keeps this run's three requests apart from earlier runs.
        String card = "C-adm-" + System.nanoTime();
        JSONObject apply = new JSONObject();
        apply.put("hospitalCode", "H0001");
        apply.put("hospitalName", "示例医院");
        apply.put("patientName", "王小明");
        apply.put("patientIdCard", "110101199001011237");
        apply.put("patientCardNo", card);
        apply.put("patientPhone", "13800000001");
        apply.put("patientAddress", "北京");
        apply.put("diagnosis", "肺炎");
        apply.put("deptCode", "D01");
        apply.put("deptName", "内科");
        apply.put("expectHospitalTime", "2030-01-02");
        apply.put("contactName", "王父");
        apply.put("contactPhone", "13900000000");
        apply.put("contactRelation", "父子");
        apply.put("userId", "U-adm");
        apply.put("channelCode", "PATIENT_WX");
        // The answer includes a non-blank patientAge, although the request never sends an age.
        assertThat(post("/hospitalAppointment/patientApplyHospitalAppointment", apply).getJSONObject("data").getString("patientAge")).isNotBlank();
        post("/hospitalAppointment/patientApplyHospitalAppointment", apply);
        post("/hospitalAppointment/patientApplyHospitalAppointment", apply);
        JSONObject mine = get("/hospitalAppointment/patientGetHospitalAppointmentList?patientCardNo={c}&userId=U-adm", card);
        // The same request posted three times makes three separate requests; nothing is merged as
        // a duplicate.
        assertThat(mine.getJSONArray("data")).hasSize(3);
        // Sorting by id gives the three requests in the order they were made, so ids[0..2] match
        // the three posts.
        String[] ids = jdbc.queryForList("select appointment_id from hospital_appointment where patient_card_no = ? order by id", String.class, card).toArray(new String[0]);
        assertThat(post("/hospitalAppointment/adminPassHospitalAppointment", Map.of("appointmentId", ids[0], "inHospitalTime", "2030-01-03 09:00", "remark", "ok")).getString("data")).isEqualTo("入院审核申请已通过");
        assertThat(post("/hospitalAppointment/adminNoPassHospitalAppointment", Map.of("appointmentId", ids[1], "remark", "无床位")).getString("data")).isEqualTo("入院审核申请未通过");
        post("/hospitalAppointment/adminCancelHospitalAppointment", Map.of("appointmentId", ids[2], "remark", "取消"));
        assertThat(post("/hospitalAppointment/adminCancelHospitalAppointment", Map.of("appointmentId", "none", "remark", "x")).getString("msg")).isEqualTo("要取消的住院预约不存在");
        assertThat(get("/hospitalAppointment/getHospitalAppointmentDetail?appointmentId={a}", ids[1]).getJSONObject("data").getString("failureRemark")).isEqualTo("无床位");
        assertThat(get("/hospitalAppointment/getHospitalAppointmentDetail?appointmentId=none").getString("msg")).isEqualTo("住院预约不存在");
        // In insertion order: passed is "2", refused is "4", cancelled is "3".
        assertThat(jdbc.queryForList("select status_code from hospital_appointment where patient_card_no = ? order by id", String.class, card)).containsExactly("2", "4", "3");
        // Page 1 with size 2 returns only two of the hospital's requests.
        JSONObject page = post("/hospitalAppointment/adminGetHospitalAppointmentList", Map.of("hospitalCode", "H0001", "pageNum", 1, "pageSize", 2)).getJSONObject("data");
        assertThat(page.getJSONArray("content")).hasSize(2);
        // the counters count every request of the hospital, not the page
        assertThat(page.getIntValue("totalCount")).isGreaterThanOrEqualTo(3);
        assertThat(page.getIntValue("cancelCount")).isGreaterThanOrEqualTo(1);
        // The export takes the same filter as the list and returns raw bytes.
        byte[] excel = rest.postForObject("/hospitalAppointment/adminExportHospitalAppointmentList", Map.of("hospitalCode", "H0001", "pageNum", 1, "pageSize", 2), byte[].class);
        // "PK" is the ZIP signature, which every .xlsx workbook starts with.
        assertThat(new String(excel, 0, 2)).isEqualTo("PK");
    }

    /** Places the registration's pay order at the payment platform through the route and pays it; the route's answer. */
    private JSONObject pay(String route, String sysAppointmentId) {
        // The pay order is placed first, then settled through the inherited pay(String). The
        // route's answer is returned, not the payment's.
        JSONObject answer = post(route, payRequest(sysAppointmentId));
        pay(sysAppointmentId);
        return answer;
    }

    @Test
    void payableBookingIsPaidThenWithdrawnOrRefundedByTheAdmin() {
        String withdrawn = book("S1101", "U-pay-" + System.nanoTime());
        String refunded = book("S1101", "U-pay-" + System.nanoTime());
        JSONObject request = new JSONObject();
        request.put("sysAppointmentId", withdrawn);
        request.put("payType", "JSAPI");
        request.put("payChannel", "WECHAT");
        request.put("hospitalCode", "H0001");
        // booked but not paid: with no pay order to refund, the HIS isn't asked to return the number
        Object status = row(withdrawn).get("appoint_status");
        int free = freeSlots("S1101");
        assertThat(post(APPOINT + "withdrawNumber", request).getString("msg")).isEqualTo("DealSeq为空！");
        assertThat(row(withdrawn)).containsEntry("appoint_status", status);
        assertThat(freeSlots("S1101")).isEqualTo(free);
        // Both bookings are put in status 2 so the pay route will take them.
        jdbc.update("update appointment_record set appoint_status = 2 where sys_appointment_id in (?, ?)", withdrawn, refunded);
        assertThat(JSONObject.parseObject(pay(APPOINT + "appointmentPay", withdrawn).getString("data")).getString("package")).startsWith("prepay_id=");
        pay(APPOINT + "appointmentPay", refunded);
        // The platform's notice sets status 7 and records the channel sent in the request.
        assertThat(row(withdrawn)).containsEntry("appoint_status", 7).containsEntry("pay_channel_code", "WECHAT");
        // deal_seq holds the platform's trade number, which starts with "PT".
        assertThat(jdbc.queryForObject("select deal_seq from appointment_payorder where sys_appointment_id = ?", String.class, withdrawn)).startsWith("PT");
        // the platform resends its notice: the paid booking keeps its one pay order
        pay(withdrawn);
        assertThat(jdbc.queryForObject("select count(*) from appointment_payorder where sys_appointment_id = ?", Integer.class, withdrawn)).isEqualTo(1);

        // A paid booking is withdrawn: the record goes to status 6 and its pay order's
        // refund_status to 4.
        assertThat(post(APPOINT + "withdrawNumber", request).getString("code")).isEqualTo("1");
        assertThat(row(withdrawn)).containsEntry("appoint_status", 6);
        assertThat(jdbc.queryForObject("select refund_status from appointment_payorder where sys_appointment_id = ?", Integer.class, withdrawn)).isEqualTo(4);
        // once withdrawn it is no longer paid; a request without its pay type is not taken
        assertThat(post(APPOINT + "withdrawNumber", request).getString("msg")).isEqualTo("当前状态不能退款！");
        // payType is removed here and put back at the later withdrawal, because the same request
        // map is reused.
        request.remove("payType");
        assertThat(post(APPOINT + "withdrawNumber", request).getString("msg")).isEqualTo("支付类型不能为空");

        // A refund is refused from status 7. Forcing status 11 lets it start, and the record then
        // moves to 18.
        assertThat(get(APPOINT + "appointmentRefund?sysAppointmentId={s}", refunded).getString("msg")).isEqualTo("当前状态不能退款！");
        jdbc.update("update appointment_record set appoint_status = 11 where sys_appointment_id = ?", refunded);
        assertThat(get(APPOINT + "appointmentRefund?sysAppointmentId={s}", refunded).getString("data")).isEqualTo("发起退款成功");
        assertThat(row(refunded)).containsEntry("appoint_status", 18);
        // the platform refuses a second refund of the same order
        assertThat(get(APPOINT + "appointmentRefund?sysAppointmentId={s}", refunded).getString("msg")).isEqualTo("发起退款失败");
        assertThat(get(APPOINT + "appointmentRefund?sysAppointmentId=").getString("msg")).isEqualTo("sysAppointmentId不能为空");
        // withdrawn once more as paid, the platform refuses the refund: the pay order's refund application is unknown (1), not applied
        jdbc.update("update appointment_record set appoint_status = 7 where sys_appointment_id = ?", refunded);
        request.put("sysAppointmentId", refunded);
        request.put("payType", "JSAPI");
        // Code "0" means the withdrawal failed because the platform refused, and the pay order's
        // refund_status stays at 1.
        assertThat(post(APPOINT + "withdrawNumber", request).getString("code")).isEqualTo("0");
        assertThat(jdbc.queryForObject("select refund_status from appointment_payorder where sys_appointment_id = ?", Integer.class, refunded)).isEqualTo(1);
    }

    @Test
    void hisOrderSyncTakesEachRegistrationsStatusFromTheHis() {
        String paid = book("S1101", "U-sync-" + System.nanoTime());
        String withdrawn = book("S1101", "U-sync-" + System.nanoTime());
        jdbc.update("update appointment_record set appoint_status = 2 where sys_appointment_id in (?, ?)", paid, withdrawn);
        pay(APPOINT + "appointmentPay", paid);
        pay(APPOINT + "appointmentPay", withdrawn);
        // the HIS's window refunds one of them
        JSONObject refund = new JSONObject();
        // The refund at the HIS window is addressed by the HIS's appointment_id, not by
        // sysAppointmentId.
        refund.put("body", Map.of("appointId", row(withdrawn).get("appointment_id")));
        assertThat(post(STUB + "/hisfront/returnPay", refund).getString("code")).isEqualTo("1");
        // Both records are forced to status 3, so any status after the sync must come from the
        // HIS.
        jdbc.update("update appointment_record set appoint_status = 3 where sys_appointment_id in (?, ?)", paid, withdrawn);

        // a hospital with no area record syncs nothing
        post("/synHis/getSyncAppointOrder?hospitalCode=H9999&cardNo=C0001", null);
        assertThat(row(paid)).containsEntry("appoint_status", 3);
        assertThat(post("/synHis/getSyncAppointOrder?hospitalCode=H0001&cardNo=C0001", null).getString("code")).isEqualTo("1");
        // The sync copies the HIS's view: paid becomes 7 and refunded becomes 8, each with its own
        // remark.
        assertThat(row(paid)).containsEntry("appoint_status", 7).containsEntry("remark", "his挂号订单为已支付状态");
        assertThat(row(withdrawn)).containsEntry("appoint_status", 8).containsEntry("remark", "his挂号订单为已退款状态");
    }

    /** A same-day registration of card C0001 to department D01 (schedule S1102). */
    private JSONObject toDeptOrder() {
        JSONObject order = new JSONObject();
        order.put("hospitalCode", "H0001");
        order.put("hospitalId", "H0001");
        order.put("admDate", LocalDate.now().toString());
        order.put("deptCode", "D01");
        order.put("deptName", "内科");
        order.put("deptAddress", "门诊楼二层");
        order.put("clinicNo", "S1102");
        // The amount is sent as text and stored verbatim as pay_amount ("6.00").
        order.put("payAmount", "6.00");
        order.put("userId", "U0001");
        order.put("patientCardNo", "C0001");
        // cardId is required; without it creation fails with the message checked at the end of the
        // next test.
        order.put("cardId", "1001");
        order.put("channelName", "PATIENT_WX");
        return order;
    }

    @Test
    void sameDayRegistrationToADepartmentIsCreatedAndPaid() {
        JSONObject order = toDeptOrder();
        String id = post("/api/v1/appointmentToDept/dayAppointmentToDeptCreateOrder", order).getString("data");
        // The patient name comes from the card, since the request carries no name.
        assertThat(row(id)).containsEntry("appoint_status", 2).containsEntry("patient_name", "王小明").containsEntry("pay_amount", "6.00");
        // its detail answers, with the payment deadline 30 minutes after the order was made
        JSONObject detail = get(APPOINT + "getMyRegistrationDetail?sysAppointmentId={s}", id);
        assertThat(detail.getJSONObject("data")).as(detail.toJSONString()).containsEntry("deptName", "内科").containsEntry("patientCardNo", "C0001");
        // 30 × 60 × 1000 = 1,800,000 ms between createtime and expiredendtime.
        assertThat(detail.getJSONObject("data").getLong("expiredendtime") - detail.getJSONObject("data").getLong("createtime")).isEqualTo(30 * 60 * 1000L);
        assertThat(pay("/api/v1/appointmentToDept/dayAppointmentToDeptPay", id).getString("code")).isEqualTo("1");
        assertThat(row(id)).containsEntry("appoint_status", 7);
        // Paying through the department route registers the order at the HIS, which gives a
        // receipt id starting with "R".
        assertThat((String) row(id).get("recept_id")).startsWith("R");
        order.remove("cardId");
        assertThat(post("/api/v1/appointmentToDept/dayAppointmentToDeptCreateOrder", order).getString("msg")).isEqualTo("患者卡id不能为空");
    }

    @Test
    void sameDayRegistrationToADepartmentPayAnswersTheRefusalOrAnUnknownOrder() {
        String id = post("/api/v1/appointmentToDept/dayAppointmentToDeptCreateOrder", toDeptOrder()).getString("data");
        JSONObject request = payRequest(id);
        // An unsupported channel is refused with its own message instead of a generic failure.
        request.put("payChannel", "UNIONPAY");
        JSONObject refused = post("/api/v1/appointmentToDept/dayAppointmentToDeptPay", request);
        assertThat(refused.getString("msg")).as(refused.toJSONString()).isEqualTo("不支持的支付渠道");
        // An id with no record gets the empty-lookup message.
        JSONObject unknown = post("/api/v1/appointmentToDept/dayAppointmentToDeptPay", payRequest("NONE" + System.nanoTime()));
        assertThat(unknown.getString("msg")).as(unknown.toJSONString()).isEqualTo("当前挂号记录查询为空！");
        get(APPOINT + "cancelAppointment?sysAppointmentId={s}", id);
    }

    @Test
    void registeredSuccessfullyListsTheUsersPaidBookingsOfTheWeek() {
        String id = book("S1101", "U-week-" + System.nanoTime());
        // The query uses user U0001, not the booking's own user, and still expects the booking. It
        // is tomorrow's, so isTheDay is "1".
        JSONObject answer = get(APPOINT + "getRegisteredSuccessfullyInfo?userId=U0001&hospitalCode=H0001&appCode=WISDOM_MEDICAL&channelCode=app");
        assertThat(answer.getJSONArray("data")).extracting(o -> ((JSONObject) o).getString("sysAppointmentId") + ":" + ((JSONObject) o).getString("isTheDay"))
                .contains(id + ":1");
        // A user with no paid bookings gets an error message, not an empty list.
        assertThat(get(APPOINT + "getRegisteredSuccessfullyInfo?userId=nobody&hospitalCode=H0001&appCode=WISDOM_MEDICAL&channelCode=app").getString("msg"))
                .isEqualTo("获取挂号成功信息数据异常");
        get(APPOINT + "cancelAppointment?sysAppointmentId={s}", id);
    }

    @Test
    void nucleicScheduleStatusMarksTheDaysThatHaveSchedules() {
        JSONArray days = get("/api/v1/nucleicacid/getScheduleStatus?locCode=D02&hospitalCode=H0001").getJSONArray("data");
        // Seven days from today: only the third day (index 2) has a D02 schedule ("1"), every
        // other day is "-1".
        assertThat(days).extracting(o -> ((JSONObject) o).getString("status")).containsExactly("-1", "-1", "1", "-1", "-1", "-1", "-1");
        assertThat(days.getJSONObject(0).getString("week")).isEqualTo("今天");
        // A department with no schedules gives "-1" on all seven days.
        assertThat(get("/api/v1/nucleicacid/getScheduleStatus?locCode=D09&hospitalCode=H0001").getJSONArray("data"))
                .extracting(o -> ((JSONObject) o).getString("status")).containsOnly("-1");
    }

    /** The HIS's window cancels the card's registration of the schedule (voiding its unpaid clinic bill). */
    private void cancelAtTheHis(String scheduleId, String card) {
        JSONObject request = new JSONObject();
        request.put("body", Map.of("scheduleId", scheduleId, "cardNo", card));
        post(STUB + "/hisfront/cancelRegister", request);
    }

    @Test
    void nucleicOrderTakesTheTestBillOfTheNucleicClinicVisit() {
        JSONObject order = booking("S1004", "C0002", "U-nuc-" + System.nanoTime());
        // Schedule S1004 is two days ahead, with doctor E003 in the nucleic-acid department D02.
        order.put("admDate", LocalDate.now().plusDays(2).toString());
        order.put("docCode", "E003");
        order.put("deptCode", "D02");
        order.put("patientId", "C0002");
        order.put("patientName", "李小红");
        order.put("deptName", "核酸检测便民门诊");
        order.put("regFee", "0");
        order.put("diagFee", "0");
        order.put("otherFee", "0");
        String route = "/api/v1/nucleicacid/nucleicAppointmentCreateOrder";
        order.put("cardId", "9999");
        // An unknown cardId fails before any registration, with the card-lookup message.
        assertThat(post(route, order).getString("msg")).isEqualTo("获取患者就诊卡信息失败，挂号异常!");
        order.put("cardId", "1002");
        try {
            String id = post(route, order).getString("data");
            // The nucleic order is type 2, awaits payment (status 2), and takes its 28.00 amount
            // from the test bill, whose receipt starts with "HS", although all fees were sent as
            // "0".
            assertThat(row(id)).containsEntry("appoint_status", 2).containsEntry("appointment_type", 2).containsEntry("pay_amount", "28.00");
            assertThat((String) row(id).get("recept_id")).startsWith("HS");
            // The same card and schedule a second time cannot lock a slot.
            assertThat(post(route, order).getString("msg")).isEqualTo("锁号失败，请稍后重试或去人工窗口进行挂号");
        } finally {
            // In finally, so the HIS registration and its unpaid bill are voided even when an
            // assertion above fails.
            cancelAtTheHis("S1004", "C0002");
        }
        // with that registration cancelled its bill is void; one outside the nucleic-acid clinic brings none
        // (when the card has no other unpaid visit, the visit query itself says there is none)
        order.put("scheduleHisId", "S1001");
        order.put("admDate", LocalDate.now().toString());
        order.put("docCode", "E001");
        order.put("deptCode", "D01");
        try {
            // Either message is accepted, depending on whether the card still has another unpaid
            // visit.
            assertThat(post(route, order).getString("msg")).isIn("未查询到核酸待缴费处方", "暂无待缴费门诊信息");
        } finally {
            cancelAtTheHis("S1001", "C0002");
        }
    }

    /** A pay order paid at the platform while the order was held in payment, so that its notice changed nothing. */
    private void settledWithoutNotice(String sysAppointmentId) {
        // With status 3 during payment, the notice finds the order not awaiting payment and
        // changes nothing. The reset to 2 afterwards leaves it unpaid locally but paid at the
        // platform.
        jdbc.update("update appointment_record set appoint_status = 3 where sys_appointment_id = ?", sysAppointmentId);
        pay(sysAppointmentId);
        jdbc.update("update appointment_record set appoint_status = 2 where sys_appointment_id = ?", sysAppointmentId);
    }

    private void awaitStatus(String sysAppointmentId, int status) throws InterruptedException {
        // Polls for up to about 5 s (50 × 100 ms), then asserts, so a timeout reports the actual
        // status.
        for (int i = 0; i < 50 && !Integer.valueOf(status).equals(row(sysAppointmentId).get("appoint_status")); i++) {
            Thread.sleep(100);
        }
        assertThat(row(sysAppointmentId)).containsEntry("appoint_status", status);
    }

    private String payQuery(int type, String orderNo, int number) {
        // For example, payQuery(2, "A1", 0) gives
        // {"type":2,"orderNo":"A1","number":0,"totalAmount":23,"payTime":<now ms>}. number is the
        // query round that the delayed-pay consumers read.
        return "{\"type\":" + type + ",\"orderNo\":\"" + orderNo + "\",\"number\":" + number + ",\"totalAmount\":23,\"payTime\":" + System.currentTimeMillis() + "}";
    }

    @Test
    void payQueryConfirmsAPaidBookingAndClosesTheUnpaidOneAtItsLastRound() throws Exception {
        String user = "U-query-" + System.nanoTime();
        String paid = book("S1101", user);
        String unpaid = book("S1101", user);
        jdbc.update("update appointment_record set appoint_status = 2 where sys_appointment_id in (?, ?)", paid, unpaid);
        post(APPOINT + "appointmentPay", payRequest(paid));
        post(APPOINT + "appointmentPay", payRequest(unpaid));
        // Only the first booking is settled at the platform; the second stays unpaid there.
        settledWithoutNotice(paid);
        rabbitTemplate.convertAndSend("", "wisdommedical.appointment.delayed.pay", payQuery(2, paid, 0));
        // Round 8 is sent for the unpaid booking as the query's last round.
        rabbitTemplate.convertAndSend("", "wisdommedical.appointment.delayed.pay", payQuery(2, unpaid, 8));
        awaitStatus(paid, 7);
        // paid through the query's callback (channel WX), not the platform's notice (WECHAT)
        assertThat(row(paid)).containsEntry("pay_channel_code", "WX");
        JSONObject query = new JSONObject();
        query.put("body", Map.of("orderNo", unpaid));
        String status = null;
        // Polls the platform's order status for up to about 5 s until it reads CLOSED.
        for (int i = 0; i < 50 && !"CLOSED".equals(status); i++) {
            Thread.sleep(100);
            status = post(STUB + "/his-api/payOrder/queryOrder", query).getJSONObject("data").getString("status");
        }
        assertThat(status).isEqualTo("CLOSED");
        // Closing the unpaid order at the platform does not change the local record, which stays
        // at status 2.
        assertThat(row(unpaid)).containsEntry("appoint_status", 2);
        get(APPOINT + "cancelAppointment?sysAppointmentId={s}", paid);
    }

    @Test
    void payQueryGoesOnWhileThePlatformDoesNotKnowTheOrderYet() throws Exception {
        String id = book("S1101", "U-query-" + System.nanoTime());
        jdbc.update("update appointment_record set appoint_status = 2 where sys_appointment_id = ?", id);
        // the round before the pay order is placed finds no order at the platform; the next round (5 s later) finds it paid
        rabbitTemplate.convertAndSend("", "wisdommedical.appointment.delayed.pay", payQuery(2, id, 2));
        // Waits 1 s so the first round runs before the pay order exists and finds nothing.
        Thread.sleep(1000);
        post(APPOINT + "appointmentPay", payRequest(id));
        settledWithoutNotice(id);
        // The 3 s sleep plus up to 5 s of polling covers the 5 s until the next round.
        Thread.sleep(3000);
        awaitStatus(id, 7);
        get(APPOINT + "cancelAppointment?sysAppointmentId={s}", id);
    }

    @Test
    void sdyPayQueryConfirmsAPaidSameDayRegistrationAtTheHis() throws Exception {
        JSONObject order = toDeptOrder();
        String id = post("/api/v1/appointmentToDept/dayAppointmentToDeptCreateOrder", order).getString("data");
        post("/api/v1/appointmentToDept/dayAppointmentToDeptPay", payRequest(id));
        settledWithoutNotice(id);
        // Type 1 on the same-day queue, round 0.
        rabbitTemplate.convertAndSend("", "wisdommedical.appointment.delayed.pay.sdy", payQuery(1, id, 0));
        awaitStatus(id, 7);
        // A receipt id starting with "R" shows the order was also registered at the HIS, not only
        // marked paid.
        assertThat((String) row(id).get("recept_id")).startsWith("R");
    }

    @Test
    void sdyPayQueryGoesOnWhileThePayFrontDoesNotKnowTheOrderYet() throws Exception {
        String id = post("/api/v1/appointmentToDept/dayAppointmentToDeptCreateOrder", toDeptOrder()).getString("data");
        // the round before the pay order is placed finds no order; the next round (3 s later) finds it paid
        rabbitTemplate.convertAndSend("", "wisdommedical.appointment.delayed.pay.sdy", payQuery(1, id, 0));
        // The 1 s wait comes before the pay order exists; the next round, 3 s later, falls inside
        // the status poll.
        Thread.sleep(1000);
        post("/api/v1/appointmentToDept/dayAppointmentToDeptPay", payRequest(id));
        settledWithoutNotice(id);
        awaitStatus(id, 7);
    }

    /** A same-day registration of schedule S1102 for card C0001 with the given registration fee. */
    private String sameDay(String regFee) {
        JSONObject order = booking("S1102", "C0001", "U-sameday-" + System.nanoTime());
        order.put("deptName", "内科");
        order.put("regFee", regFee);
        order.put("diagFee", "0");
        order.put("otherFee", "0");
        order.put("appointmentNo", "S1102");
        // The payer's openId is sent with the order.
        order.put("openId", "oStub-U0001");
        return post(APPOINT + "dayAppointmentCreateOrder", order).getString("data");
    }

    @Test
    void sameDayRegistrationIsPaidThroughIcbcAndRefundedThere() throws Exception {
        String id = sameDay("12");
        try {
            Map<String, String> pay = Map.of("sysAppointmentId", id, "hospitalCode", "H0001");
            // The bank's wallet answer is a JSON string whose packageValue starts with
            // "prepay_id=wxICBC".
            String wallet = post(APPOINT + "dayAppointmentPay", pay).getString("data");
            assertThat(JSONObject.parseObject(wallet).getString("packageValue")).startsWith("prepay_id=wxICBC");
            // asked again, the bank's first answer is given
            assertThat(post(APPOINT + "dayAppointmentPay", pay).getString("data")).isEqualTo(wallet);
            // the payer pays: the bank's notice has the registration confirmed at the HIS and the payment kept
            JSONObject notice = payIcbc(id).getJSONObject("notice");
            // The bank's third_trade_no is stored as pay_transation_id, and its order_id becomes
            // the pay order's deal_seq.
            assertThat(row(id)).containsEntry("appoint_status", 7).containsEntry("pay_transation_id", notice.getString("third_trade_no"));
            assertThat((String) row(id).get("recept_id")).startsWith("R");
            assertThat(jdbc.queryForObject("select deal_seq from appointment_payorder where sys_appointment_id = ?", String.class, id))
                    .isEqualTo(notice.getString("order_id"));
            // The bill amount equals the registration fee of 12.
            assertThat(jdbc.queryForObject("select deal_amount from service_pay_bill where out_trade_no = ?", Double.class, id)).isEqualTo(12.0);
            // a notice of an order the program does not know is taken and changes nothing
            String unknown = id("NONE");
            LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
            // The real notice is reused with only out_trade_no swapped for an unknown id. It is
            // still answered 200 and stores no pay order.
            form.add("result", notice.fluentPut("out_trade_no", unknown).toJSONString());
            assertThat(rest.postForEntity("/api/v1/icbc/notify", form, String.class).getStatusCodeValue()).isEqualTo(200);
            assertThat(jdbc.queryForObject("select count(*) from appointment_payorder where sys_appointment_id = ?", Integer.class, unknown)).isZero();
            String refund = APPOINT + "dayRefundOnly?sysAppointmentId={s}&refundAmount=5";
            // Refunds 5 of the 12 paid.
            assertThat(get(refund, id).getString("code")).isEqualTo("1");
            // the bank takes one refund per order (its serial number is made from the order)
            assertThat(get(refund, id).getString("msg")).isEqualTo("退款失败");
            // An unknown id gets the same refund-failure message.
            assertThat(get(refund, "none").getString("msg")).isEqualTo("退款失败");
        } finally {
            // Cancelled at the HIS in finally, so the S1102 registration never outlives the test.
            cancelAtTheHis("S1102", "C0001");
        }
    }

    @Test
    void sameDayRegistrationIsWithdrawnAtTheHis() {
        String id = sameDay("0");
        // A zero-fee same-day order is already confirmed, so it can be withdrawn at once and moves
        // to status 8.
        assertThat(get(APPOINT + "dayRefundNumber?sysAppointmentId={s}", id).getString("data")).isEqualTo("退号成功");
        assertThat(row(id)).containsEntry("appoint_status", 8);
        // The record in status 8 can no longer be withdrawn.
        assertThat(get(APPOINT + "dayRefundNumber?sysAppointmentId={s}", id).getString("msg")).startsWith("挂号记录不存在或状态不符");
        // an unknown registration is a failure, not a success carrying a failure text
        JSONObject unknown = get(APPOINT + "dayRefundNumber?sysAppointmentId=none");
        // Code "0" together with the message means the call failed outright.
        assertThat(unknown.getString("code")).isEqualTo("0");
        assertThat(unknown.getString("msg")).isEqualTo("退号失败!没有查询到当前订单");
    }
}
