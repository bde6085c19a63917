/*
 * Tests the medical-record copy service through its HTTP endpoints. It covers the packages that
 * orders refer to, and the order life from creation through review, payment, shipping, pick-up,
 * transfer, cancel and refund. It also covers statistics, Excel exports, logistics lookups and the
 * RabbitMQ listeners that cancel unpaid orders. Helpers build on each other: onlinePackage creates
 * a package and brings it online, order creates an order on a package, and reviewed creates a
 * mailed order and approves it with fees. status reads orderStatus straight from the table. Each
 * test names its package and patient with System.nanoTime, so search filters see only its own
 * orders.
 */
package com.tormeria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;

/** Medical-record copy packages and orders: review, shipping, pick-up, transfer, statistics, the timeout listeners. */
class MedicalRecordCopyTest extends OrderFlows {

    private static final String M = "/api/v1/medicalAppointment/";

    /**
     * Lets a test publish straight to the exchange and queue the timeout listeners consume, with a
     * short delay of its own.
     */
    @Autowired
    private RabbitTemplate rabbitTemplate;

    private String onlinePackage(String name) {
        assertEquals("新增病案套餐成功", post(M + "instMedicalRecordPackage", Map.of("packageName", name, "packageContent", "病案首页,出院记录")).getString("data"));
        // queryForObject needs exactly one package with this name, which the unique names from
        // callers ensure. Status 1 then brings the package online.
        String packageNo = jdbc.queryForObject("select packageNo from medical_record_package where packageName = ?", String.class, name);
        assertEquals("病案套餐已上线", get(M + "medicalRecordsPackageStatus?status=1&packageNo=" + packageNo).getString("data"));
        return packageNo;
    }

    private String order(String packageNo, String patient, String method) {
        // A printNumber of 2 is what the order detail later shows at the end of packageContent.
        Map<String, Object> order = new HashMap<>(Map.of("handlingPackageId", packageNo, "printNumber", "2", "patientName", patient,
                "patientIdCard", "110101199001011237", "inpatientNo", "Z0001", "appointmentMethod", method, "openId", "o-" + patient, "organId", "H0001"));
        order.put("hospitalName", "本院区");
        return post(M + "createMedicalAppointment", order).getString("data");
    }

    private String reviewed(String packageNo, String patient) {
        String orderNumber = order(packageNo, patient, "邮寄");
        // Approves with 12 pages, printing fee 6.00 and express fee 12.00. The detail later totals
        // 18.00 (6.00 + 12.00) as orderPayAmount, and the order reads status 2.
        assertEquals("审核成功", post(M + "medicalRecordReview", Map.of("orderNumber", orderNumber, "auditResults", "1", "copyPages", 12, "printingFee", "6.00", "expressFee", "12.00")).getString("data"));
        return orderNumber;
    }

    private String status(String orderNumber) {
        return jdbc.queryForObject("select orderStatus from medical_appointment_info where orderNumber = ?", String.class, orderNumber);
    }

    private void awaitStatus(String orderNumber, String expected) throws InterruptedException {
        // Polls up to 50 times with 100 ms pauses, about five seconds, because the listeners
        // change the row apart from the request. The final assert reports the last value if it
        // never matched.
        for (int i = 0; i < 50 && !expected.equals(status(orderNumber)); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, status(orderNumber));
    }

    /** An export; the server closes the connection after the file. */
    private byte[] download(String route, String search) {
        HttpHeaders headers = new HttpHeaders();
        // Also asks for close, so the client does not keep the connection for reuse.
        headers.set(HttpHeaders.CONNECTION, "close");
        return rest.postForObject(M + route, new HttpEntity<>(Map.of("search", search), headers), byte[].class);
    }

    @Test
    void packagesAddListAndStatus() {
        String name = "病案套餐" + System.nanoTime();
        String packageNo = onlinePackage(name);
        // A second package with the same name is refused with a message.
        assertEquals("病案套餐已存在请勿重复添加", post(M + "instMedicalRecordPackage", Map.of("packageName", name, "packageContent", "病案首页,出院记录")).getString("msg"));
        JSONArray online = get(M + "getAllMedicalRecordPackageStatus?packageStatus=1").getJSONArray("data");
        // packageContent1 numbers the comma-separated items: "病案首页,出院记录" becomes "1.病案首页 2.出院记录".
        assertTrue(online.toString().contains("\"packageContent1\":\"1.病案首页 2.出院记录\""), online.toString());
        assertTrue(get(M + "getAllMedicalRecordPackage").getJSONArray("data").toString().contains(packageNo));
        assertEquals("病案套餐已下线", get(M + "medicalRecordsPackageStatus?status=2&packageNo=" + packageNo).getString("data"));
        // a package with an order awaiting review is not deleted; one without is
        order(packageNo, "待审" + System.nanoTime(), "自取");
        // Deleting with status 0 is refused while this package has an order awaiting review. A
        // fresh package with no orders is deleted.
        assertEquals("该病案套餐有待审核预约，不能删除，请先处理", get(M + "medicalRecordsPackageStatus?status=0&packageNo=" + packageNo).getString("msg"));
        String other = onlinePackage("空套餐" + System.nanoTime());
        assertEquals("病案套餐已删除", get(M + "medicalRecordsPackageStatus?status=0&packageNo=" + other).getString("data"));
    }

    @Test
    void copyOrderReviewListDetailAndCancel() {
        String patient = "复印" + System.nanoTime();
        String packageNo = onlinePackage("套餐" + patient);
        // An unknown package number is refused before any order is made.
        assertEquals("当前病案套餐编号有误,请检查当前套餐是否存在", post(M + "createMedicalAppointment", Map.of("handlingPackageId", "NONE")).getString("msg"));
        String first = reviewed(packageNo, patient);
        // The self-pickup order stays unreviewed, so it cannot be cancelled later in this test.
        String second = order(packageNo, patient, "自取");
        assertEquals("2", status(first));
        JSONObject detail = get(M + "getOrderDetails?orderNumber=" + first).getJSONObject("data");
        assertEquals("18.00", detail.getString("orderPayAmount"));
        assertTrue(detail.getString("packageContent").endsWith("/2份"));
        String today = LocalDate.now().toString();
        // pageSize 1 with two matching orders gives total 2, two pages and one row. Which order
        // comes first is not fixed, so membership in the pair is checked. A range in 2000 finds
        // none.
        JSONObject page = post(M + "getOrderList", Map.of("pageNumber", 1, "pageSize", 1, "search", patient, "startingTime", today, "endTime", today)).getJSONObject("data");
        assertEquals(2, page.getIntValue("total"));
        assertEquals(2, page.getIntValue("pages"));
        assertEquals(1, page.getJSONArray("resList").size());
        assertTrue(Set.of(first, second).contains(page.getJSONArray("resList").getJSONObject(0).getString("orderNumber")));
        assertEquals(0, post(M + "getOrderList", Map.of("pageNumber", 1, "pageSize", 10, "search", patient, "startingTime", "2000-01-01", "endTime", "2000-01-02")).getJSONObject("data").getIntValue("total"));
        // a start date alone lists up to today
        assertEquals(2, post(M + "getOrderList", Map.of("pageNumber", 1, "pageSize", 10, "search", patient, "startingTime", today)).getJSONObject("data").getIntValue("total"));
        // Cancel is refused for the unreviewed order. The reviewed one gets a prepay and is then
        // cancelled to status 6.
        assertEquals("订单状态不正确,无法取消", post(M + "cancelOrder?orderNumber=" + second, null).getString("msg"));
        assertTrue(post(M + "payMedicalAppointment?orderNumber=" + first, null).getString("data").contains("prepay_id="));
        assertEquals("订单取消成功", post(M + "cancelOrder?orderNumber=" + first, null).getString("data"));
        assertEquals("6", status(first));
        // a cancelled order is not paid from its earlier prepay
        assertEquals("暂未完成审核 无法支付", post(M + "payMedicalAppointment?orderNumber=" + first, null).getString("msg"));
        // Cancelling an unknown order is answered with its own message.
        assertEquals("订单查询为空,无法取消", post(M + "cancelOrder?orderNumber=NONE", null).getString("msg"));
    }

    @Test
    void refusedShippedPickedUpAndTransferred() {
        String patient = "发货" + System.nanoTime();
        String packageNo = onlinePackage("套餐" + patient);
        String refused = order(packageNo, patient, "邮寄");
        // Refusal with auditResults 2 and a failureReason moves the order to status 7.
        assertEquals("审核成功", post(M + "medicalRecordReview", Map.of("orderNumber", refused, "auditResults", "2", "failureReason", "资料不全")).getString("data"));
        assertEquals("7", status(refused));
        String shipped = reviewed(packageNo, patient);
        // Shipping stores the express number and moves the order to 5. Pick-up also gives 5, and
        // an unknown order fails pick-up.
        assertEquals("病案已发货", get(M + "medicalRecordsSent?express=顺丰&expressNumber=SF1000000001&orderNumber=" + shipped).getString("data"));
        assertEquals("SF1000000001", jdbc.queryForObject("select expressNumber from medical_appointment_info where orderNumber = ?", String.class, shipped));
        assertEquals("5", status(shipped));
        String picked = reviewed(packageNo, patient);
        assertEquals("取件成功", get(M + "confirmPickup?orderNumber=" + picked).getString("data"));
        assertEquals("5", status(picked));
        assertEquals("取件失败", get(M + "confirmPickup?orderNumber=NONE").getString("msg"));
        // After the transfer, the order no longer belongs to the first hospital, so a second
        // transfer from that hospital is refused.
        assertEquals("转院成功", post(M + "transferHospital", Map.of("orderNumber", picked, "fromHospitalName", "本院区", "toHospitalName", "分院区")).getString("data"));
        assertEquals("转出院区与订单所在院区不一致,无法转院", post(M + "transferHospital", Map.of("orderNumber", picked, "fromHospitalName", "本院区", "toHospitalName", "三院区")).getString("msg"));
    }

    @Test
    void paidThenRefundedThroughThePaymentPlatform() {
        String patient = "退费" + System.nanoTime();
        String orderNumber = reviewed(onlinePackage("套餐" + patient), patient);
        // A prepay is made first, then the inherited pay completes payment and the order reads 3.
        // A reminder answers code 1. The refund request is accepted, and after settleRefund the
        // order reads 6.
        JSONObject pay = post(M + "payMedicalAppointment?orderNumber=" + orderNumber, null);
        assertTrue(pay.getString("data").contains("prepay_id="), pay.toString());
        pay(orderNumber);
        assertEquals("3", status(orderNumber));
        assertEquals("1", post(M + "pustNote?orderNumber=" + orderNumber, null).getString("code"));
        assertEquals("退费申请已提交", post(M + "refundMedicalAppointment?orderNumber=" + orderNumber + "&refundReason=no", null).getString("data"));
        settle("settleRefund", orderNumber);
        assertEquals("6", status(orderNumber));
    }

    @Test
    void payRefundAndReminderChecks() {
        String patient = "支付" + System.nanoTime();
        String waiting = order(onlinePackage("套餐" + patient), patient, "邮寄");
        // Each refusal message is checked: payment before review, an unknown order, a refund in
        // the wrong state, and a reminder for an unknown order.
        assertEquals("暂未完成审核 无法支付", post(M + "payMedicalAppointment?orderNumber=" + waiting, null).getString("msg"));
        assertEquals("暂未查询到当前订单 重重新预约!", post(M + "payMedicalAppointment?orderNumber=NONE", null).getString("msg"));
        assertEquals("订单状态不正确,无法退费", post(M + "refundMedicalAppointment?orderNumber=" + waiting + "&refundReason=x", null).getString("msg"));
        assertEquals("订单查询为空,无法提醒", post(M + "pustNote?orderNumber=NONE", null).getString("msg"));
    }

    @Test
    void summaryAndExports() throws Exception {
        String patient = "统计" + System.nanoTime();
        String packageNo = onlinePackage("套餐" + patient);
        // One shipped order and one cancelled order, both reviewed at 18.00.
        String shipped = reviewed(packageNo, patient);
        get(M + "medicalRecordsSent?express=顺丰&expressNumber=SF1&orderNumber=" + shipped);
        post(M + "cancelOrder?orderNumber=" + reviewed(packageNo, patient), null);
        JSONArray summary = post(M + "queryOrderSummary", Map.of("search", patient)).getJSONArray("data");
        // The first summary row is the total: 2 applications, 1 cancelled, 1 completed, and 18.00,
        // which is the shipped order's amount only. Today's row follows.
        JSONObject total = summary.getJSONObject(0);
        assertEquals("合计", total.getString("date"));
        assertEquals(2, total.getIntValue("totalApplyCount"));
        assertEquals(1, total.getIntValue("cancelCount"));
        assertEquals(1, total.getIntValue("completedCount"));
        assertEquals("18.00", total.getString("totalOrderAmount"));
        assertEquals(LocalDate.now().toString(), summary.getJSONObject(1).getString("date"));
        byte[] list = download("exportOrderList", patient);
        StringBuilder cells = new StringBuilder();
        // Joins every formatted cell with '|', so the check can find the order number and the
        // patient as whole cell values.
        WorkbookFactory.create(new ByteArrayInputStream(list)).getSheetAt(0).forEach(row -> row.forEach(cell -> cells.append(new DataFormatter().formatCellValue(cell)).append('|')));
        assertTrue(cells.toString().contains(shipped + "|") && cells.toString().contains(patient + "|"), cells.toString());
        byte[] sum = download("exportOrderSummary", patient);
        // getLastRowNum is zero-based, so 2 means three rows.
        assertEquals(2, WorkbookFactory.create(new ByteArrayInputStream(sum)).getSheetAt(0).getLastRowNum());
    }

    @Test
    void logisticsRouteAndWaybill() {
        // The fixed order SF900001 has two route entries, the second with mailno SF1000000001. Its
        // waybill URL contains that number, and an unknown order gets a message from both lookups.
        JSONArray routes = get(M + "queryLogisticsRoute?orderNumber=SF900001&phone=13800000001").getJSONArray("data");
        assertEquals(2, routes.size());
        assertEquals("SF1000000001", routes.getJSONObject(1).getString("mailno"));
        assertEquals("订单不存在", get(M + "queryLogisticsRoute?orderNumber=NONE").getString("msg"));
        assertTrue(get(M + "queryWaybillPrint?orderNumber=SF900001").getJSONObject("data").getString("url").contains("SF1000000001"));
        assertEquals("订单不存在", get(M + "queryWaybillPrint?orderNumber=NONE").getString("msg"));
    }

    @Test
    void unpaidOrderCancelledAfterItsDelay() throws Exception {
        String patient = "超时" + System.nanoTime();
        String packageNo = onlinePackage("套餐" + patient);
        String unpaid = reviewed(packageNo, patient);
        // Sends the order number to the delayed exchange with an x-delay header of 200 ms. The
        // listener then cancels the order to status 6 with the timeout remark.
        rabbitTemplate.convertAndSend("medical_record_appointment_exchange", "medical_record_appointment_key", unpaid, m -> {
            m.getMessageProperties().setHeader("x-delay", 200);
            return m;
        });
        awaitStatus(unpaid, "6");
        assertEquals("超时未支付,自动取消", jdbc.queryForObject("select orderRemarks from medical_appointment_info where orderNumber = ?", String.class, unpaid));
        // the compensation queue cancels an unpaid order and leaves a finished one as it is
        String other = reviewed(packageNo, patient);
        String done = reviewed(packageNo, patient);
        get(M + "confirmPickup?orderNumber=" + done);
        // done is sent first, so with in-order delivery its message is handled before other
        // reaches status 6. Only then is done's status read, and it still reads 5.
        rabbitTemplate.convertAndSend("", "medicalrecordaappointment.pay.compensation", done);
        rabbitTemplate.convertAndSend("", "medicalrecordaappointment.pay.compensation", other);
        awaitStatus(other, "6");
        assertEquals("5", status(done));
    }
}
