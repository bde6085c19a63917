/*
 * Tests the hospital-data endpoints under bdhosquery and the platform-service endpoints under
 * bdhealth through HTTP against a started program. Before each test, syncedRows inserts fresh
 * doctor, department, schedule and time-slot rows keyed by the suffix u. The bdhosquery tests can
 * therefore name exact codes and counts without clashing with rows from other runs. The bdhealth
 * tests work mostly on fixed codes such as BDAPPKEY01, H0001, E001 and WISDOM_MEDICAL whose data
 * is not inserted here. The retry test reads console output captured by OutputCaptureExtension.
 */
package com.tormeria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/** The health-data platform's jobs: hospital data for the platform (bdhosquery) and the platform's own services (bdhealth). */
@ExtendWith(OutputCaptureExtension.class)
class HealthPlatformJobsTest extends StartedProgram {

    /**
     * Q prefixes the hospital-data routes and B the platform-service routes.
     */
    private static final String Q = "/api/v1/bdhosquery/", B = "/api/v1/bdhealth/";
    /**
     * Suffix for every code the current test inserts: System.nanoTime written in base 36, reset by
     * syncedRows before each test.
     */
    private String u;
    /**
     * Read from the program's configuration so the test can compute the expected mchIdMd5 itself
     * with DigestUtils.
     */
    @Value("${projprops.mchCode}")
    private String mchCode;

    /** Two doctors of one department; the first has a free and a full schedule (the free one in two time slots). */
    @BeforeEach
    void syncedRows() {
        // Doctors A+u and B+u share department D+u. A's title is the one getHospitalDoctor is
        // expected to return as titleTeachName.
        u = Long.toString(System.nanoTime(), 36);
        jdbc.update("insert into doctor_record (doc_code, doc_name, hospital_code, dept_code, reg_titel_name) values (?, '甲', 'H0001', ?, '主任'), (?, '乙', 'H0001', ?, '主治')",
                "A" + u, "D" + u, "B" + u, "D" + u);
        jdbc.update("insert into dept_record (dept_code, dept_name, hospital_code, hospital_area_code) values (?, '内科', 'H0001', 'A01')", "D" + u);
        // Shared insert for all three schedules: schedule_range 1, reg_fee 10 and diag_fee 20,
        // giving the 30.00 expected as fee, with total_count 10. Only the ids, doctor, date and
        // available count vary between the rows.
        String schedule = "insert into schedule_record (hospital_code, schedule_his_id, sys_schedule_id, doc_code, doc_name, dept_code, dept_name, schedule_date,"
                + " schedule_range, reg_fee, diag_fee, total_count, available_count, update_status) values ('H0001', ?, ?, ?, ?, ?, '内科', ?, 1, 10, 20, 10, ?, 1)";
        // S1/Y1 is A tomorrow with 3 free, S2/Y2 is A the day after with 0 free, and S3/Y3 is B
        // tomorrow with 5 free.
        jdbc.update(schedule, "S1" + u, "Y1" + u, "A" + u, "甲", "D" + u, LocalDate.now().plusDays(1), 3);
        jdbc.update(schedule, "S2" + u, "Y2" + u, "A" + u, "甲", "D" + u, LocalDate.now().plusDays(2), 0);
        jdbc.update(schedule, "S3" + u, "Y3" + u, "B" + u, "乙", "D" + u, LocalDate.now().plusDays(1), 5);
        // Two half-hour slots, 08:00 and 08:30, both under S1 only.
        jdbc.update("insert into schedule_detail_record (his_schedule_id, hospital_code, start_time, end_time, avaliable) values (?, 'H0001', '08:00', '08:30', '1'), (?, 'H0001', '08:30', '09:00', '2')",
                "S1" + u, "S1" + u);
    }

    @Test
    void doctorScheduleGroupsTheDoctorsSchedulesByDepartment() {
        // A's entry lists Y1 then Y2, the full one included, so this endpoint does not filter on
        // available count. schedule_id carries the sys_schedule_id column, not schedule_his_id.
        JSONObject res = post(Q + "doctorSchedule", Map.of("expert_id", "A" + u));
        JSONArray schedules = res.getJSONObject("data").getJSONArray("list").getJSONObject(0).getJSONArray("schedule");
        assertEquals(List.of("Y1" + u, "Y2" + u), schedules.stream().map(s -> ((JSONObject) s).getString("schedule_id")).toList());
        assertEquals(LocalDate.now().plusDays(1).toString(), schedules.getJSONObject(0).getString("schedule_date"));
        assertEquals("30.00", schedules.getJSONObject(0).getString("fee"));
        // An expert code with no doctor row is answered with a message instead of a list.
        assertEquals("未查询到医生信息", post(Q + "doctorSchedule", Map.of("expert_id", "X" + u)).getString("msg"));
    }

    @Test
    void hospitalAndDepartmentsComeFromTheArea() {
        // The department list may hold other rows, so only the presence of D+u is checked. An
        // unknown hospital answers status 1 with a message.
        assertEquals("本院区", post(Q + "hospitalBasicInfor", Map.of("hospitalID", "H0001")).getJSONObject("data").getString("hospitalName"));
        JSONArray depts = post(Q + "getHospitalDept", Map.of("hospitalID", "H0001")).getJSONArray("data");
        assertTrue(depts.stream().anyMatch(d -> ("D" + u).equals(((JSONObject) d).getString("departmentCode"))), depts.toString());
        JSONObject unknown = post(Q + "getHospitalDept", Map.of("hospitalID", "NO" + u));
        assertEquals(1, unknown.getIntValue("status"));
        assertEquals("未查询到医院信息", unknown.getString("msg"));
    }

    @Test
    void doctorsAndDepartmentScheduleShowOnlyFreeSlots() {
        Map<String, String> dept = Map.of("hospitalID", "H0001", "departmentCode", "D" + u);
        JSONArray doctors = post(Q + "getHospitalDoctor", dept).getJSONArray("data");
        // Doctors come back A before B. The department schedule gives available counts 3 and 5,
        // leaving out S2 with 0.
        assertEquals(List.of("A" + u, "B" + u), doctors.stream().map(d -> ((JSONObject) d).getString("doctorCode")).toList());
        assertEquals("主任", doctors.getJSONObject(0).getString("titleTeachName"));
        JSONArray free = post(Q + "getDeptSchedule", dept).getJSONObject("data").getJSONArray("schedule");
        assertEquals(List.of(3, 5), free.stream().map(s -> ((JSONObject) s).getInteger("availableCount")).toList());
    }

    @Test
    void doctorScheduleSplitsIntoTimeSlots() {
        // A's slots start with the two S1 detail rows at 08:00 and 08:30. A third entry follows
        // whose available reads 0.
        JSONObject data = post(Q + "getDoctorSchedule", Map.of("hospitalID", "H0001", "doctorCode", "A" + u, "departmentCode", "D" + u)).getJSONObject("data");
        JSONArray slots = data.getJSONArray("schedule");
        assertEquals(List.of("08:00", "08:30"), List.of(slots.getJSONObject(0).getString("startTime"), slots.getJSONObject(1).getString("startTime")));
        assertEquals("0", slots.getJSONObject(2).getString("available"));
    }

    @Test
    void arrivalsCountPaidRegistrationsInTheRange() {
        // One registration with appoint_status 7 for P+u, dated today.
        jdbc.update("insert into appointment_record (sys_appointment_id, hospital_code, patient_id, appoint_status, adm_date) values (?, 'H0001', ?, 7, ?)",
                "M" + u, "P" + u, LocalDate.now().toString());
        // The range runs from midnight today minus 86400 seconds to midnight today plus 86400
        // seconds, so today's adm_date falls inside. Q+u has no row and so counts 0, which shows
        // that every requested id gets a key.
        long now = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        JSONObject data = post(Q + "getArrivalData", Map.of("c", "H0001", "st", now - 86400, "et", now + 86400, "i", List.of("P" + u, "Q" + u)))
                .getJSONObject("data");
        assertEquals(1, data.getIntValue("P" + u));
        assertEquals(0, data.getIntValue("Q" + u));
    }

    @Test
    void baiduOrderAnswersTheRegistrationsState() {
        // Two registrations: M+u with appointment_id H+u, status 7 and 30.00, and N+u with status
        // 8. Asking by M+u returns H+u as tpOrderId, status 2 and the MD5 of mchCode. Asking by
        // N+u gives status -1, and an unknown id gives a message.
        jdbc.update("insert into appointment_record (sys_appointment_id, appointment_id, hospital_code, appoint_status, pay_amount) values (?, ?, 'H0001', 7, '30.00'), (?, ?, 'H0001', 8, '5.00')",
                "M" + u, "H" + u, "N" + u, "J" + u);
        JSONObject paid = post(B + "getBaiduOrders", Map.of("tpOrderId", "M" + u));
        assertEquals(0, paid.getIntValue("status"));
        assertEquals("H" + u, paid.getJSONObject("data").getString("tpOrderId"));
        assertEquals("30.00", paid.getJSONObject("data").getString("payAmount"));
        assertEquals(2, paid.getJSONObject("data").getIntValue("status"));
        assertEquals(DigestUtils.md5Hex(mchCode), paid.getJSONObject("data").getString("mchIdMd5"));
        assertEquals(-1, post(B + "getBaiduOrders", Map.of("tpOrderId", "N" + u)).getJSONObject("data").getIntValue("status"));
        assertEquals("不存在订单", post(B + "getBaiduOrders", Map.of("tpOrderId", "X" + u)).getString("msg"));
    }

    @Test
    void departmentListAndMessageCountCheckTheAppKey() {
        // Reads the second entry of H0001's list. A wrong app key and a wrong hospital code are
        // each answered with their own message; the latter names the code.
        JSONObject dept = get(B + "zbDepartList?appKey=BDAPPKEY01&hosCode=H0001").getJSONObject("data").getJSONArray("list").getJSONObject(1);
        assertEquals(List.of("外科", "pages/dept/index?deptCode=D02"), List.of(dept.getString("departName"), dept.getString("xcxPath")));
        assertEquals("appKey无效", get(B + "zbDepartList?appKey=X&hosCode=H0001").getString("msg"));
        assertEquals("医院不存在: X", get(B + "zbDepartList?appKey=BDAPPKEY01&hosCode=X").getString("msg"));
        // A message sent to the fresh openId o+u then counts as exactly one for patientMsgCount,
        // because no other test uses that openId.
        post(B + "messageSend", Map.of("template_id", "T1", "touser_openId", "o" + u));
        assertEquals(1, get(B + "patientMsgCount?appCode=WISDOM_MEDICAL&openId=o" + u).getJSONObject("data").getIntValue("msg_count"));
        assertEquals("app_code无效", get(B + "patientMsgCount?appCode=X&openId=o" + u).getString("msg"));
    }

    /** A failed platform call is answered without data. */
    @Test
    void doctorServicesAnswerThePlatformsData() {
        // Each service is checked three ways: with a doctor that has the item, with one that has
        // not (answered as 0), and with a failing call that leaves data null. E001's consult link
        // ends with its id and its list link with deptCode=D01; E003 has neither.
        assertEquals(Boolean.FALSE, post(B + "zbGuideRedPoint", Map.of("appKey", "BDAPPKEY01", "openId", "o" + u)).getJSONObject("data").getBoolean("redPoint"));
        assertNull(post(B + "zbGuideRedPoint", Map.of()).get("data"));
        JSONObject consult = post(B + "getDocCons", Map.of("hospital_doctor_id", "E001", "appkey", "BDAPPKEY01")).getJSONObject("data");
        assertEquals("1", consult.getString("hasConsult"));
        assertTrue(consult.getString("consultUrl").endsWith("doctorId=E001"));
        assertEquals("0", post(B + "getDocCons", Map.of("hospital_doctor_id", "E003", "appkey", "BDAPPKEY01")).getJSONObject("data").getString("hasConsult"));
        assertNull(post(B + "getDocCons", Map.of("hospital_doctor_id", "X", "appkey", "BDAPPKEY01")).get("data"));
        JSONObject pack = post(B + "getDocPackage", Map.of("doc_id", "E001", "app_code", "WISDOM_MEDICAL")).getJSONObject("data");
        assertEquals(List.of("1", "复诊图文套餐"), List.of(pack.getString("has_package"), pack.getJSONObject("package_info").getString("package_name")));
        assertEquals("0", post(B + "getDocPackage", Map.of("doc_id", "E002", "app_code", "WISDOM_MEDICAL")).getJSONObject("data").getString("has_package"));
        JSONObject list = post(B + "doctorListUrl", Map.of("hospital_doctor_id", "E001", "appkey", "BDAPPKEY01")).getJSONObject("data");
        assertEquals("1", list.getString("hasOther"));
        assertTrue(list.getString("doctorListUrl").endsWith("deptCode=D01"));
        assertEquals("0", post(B + "doctorListUrl", Map.of("hospital_doctor_id", "E003", "appkey", "BDAPPKEY01")).getJSONObject("data").getString("hasOther"));
        assertNull(post(B + "doctorListUrl", Map.of("hospital_doctor_id", "E001", "appkey", "X")).get("data"));
    }

    @Test
    void aFailedPlatformCallIsAnsweredAsAnError() {
        // The failing calls from the previous test, here answered with code "0".
        assertEquals("0", post(B + "zbGuideRedPoint", Map.of()).getString("code"));
        assertEquals("0", post(B + "getDocCons", Map.of("hospital_doctor_id", "X", "appkey", "BDAPPKEY01")).getString("code"));
        assertEquals("0", post(B + "getDocPackage", Map.of("doc_id", "X", "app_code", "WISDOM_MEDICAL")).getString("code"));
        assertEquals("0", post(B + "doctorListUrl", Map.of("hospital_doctor_id", "E001", "appkey", "X")).getString("code"));
    }

    @Test
    void pushOrderInfoRetriesUpToFiveCalls(CapturedOutput output) {
        // Two orders pushed with times 1 succeed on the first call, so no second-call line is
        // printed. The check must run before the next post because getOut holds everything printed
        // during the test.
        assertEquals(Boolean.TRUE, rest.postForObject(B + "pushOrderInfo", Map.of("orderInfoList", "[{\"tpOrderId\":\"1\"},{\"tpOrderId\":\"2\"}]", "times", 1), Boolean.class));
        assertFalse(output.getOut().contains("第【2】次调用"));
        // An empty list fails, and the output shows a fifth call but no sixth, so retries stop
        // after five calls in all.
        assertEquals(Boolean.FALSE, rest.postForObject(B + "pushOrderInfo", Map.of("orderInfoList", "[]", "times", 1), Boolean.class));
        assertTrue(output.getOut().contains("第【5】次调用"));
        assertFalse(output.getOut().contains("第【6】次调用"));
    }

    @Test
    void messageSendUsesTheAccessToken() {
        // With data given, the answer carries a msg_key beginning with msg-. A request without
        // template_id is refused with a message.
        JSONObject sent = post(B + "messageSend", Map.of("template_id", "T1", "touser_openId", "o" + u, "data", "{}"));
        assertTrue(sent.getJSONObject("data").getString("msg_key").startsWith("msg-"), sent.toString());
        assertEquals("template_id和touser_openId不能为空", post(B + "messageSend", Map.of("touser_openId", "o" + u)).getString("msg"));
    }
}
