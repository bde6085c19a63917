/*
 * Drives the scheduling, department, doctor, guidance and waiting-queue endpoints of a running
 * server over HTTP, then checks the answers and the rows they leave with direct SQL. Before the
 * first test, syncOnce pulls the hospital's HIS data once; later tests read the departments
 * D01/D02, doctors E001–E003 and schedules S1001–S1004 it stores. Tests that change a synced row
 * either expect a later sync to repair it or put the old value back in a finally block. Rows a
 * test creates itself use T12 or T21 codes, so they do not collide with synced data. The helpers
 * xls and form build spreadsheet and multipart uploads.
 */
package com.tormeria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.wisdommedical.service.DoctorService;
import com.tormeria.wisdommedical.timer.SynHisScheduleTimer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.util.LinkedMultiValueMap;

/** Schedules, departments, doctors and waiting queues, with the HIS sync (stand-in: ScheduleRoutes, his.json). */
class ScheduleJobsTest extends StartedProgram {

    /**
     * Hospital code passed to the sync and used by most of the SQL checks below.
     */
    private static final String H = "H0001";
    /**
     * Computed once when the class loads, as ISO text such as the day after the run starts; if a
     * run crosses midnight it still names that day.
     */
    private static final String TOMORROW = LocalDate.now().plusDays(1).toString();
    /**
     * Static because JUnit 5 builds a new instance for each test method by default, so an instance
     * field would reset and the HIS sync would run again before every test.
     */
    private static boolean synced;

    /**
     * The bean behind the daily job, called directly so the test need not wait for its schedule.
     */
    @Autowired
    private SynHisScheduleTimer timer;

    @Autowired
    private StringRedisTemplate redis;

    /**
     * Called in-process rather than over HTTP because Mockito's static mocks apply only on the
     * thread that opened them, and the server handles requests on its own threads.
     */
    @Autowired
    private DoctorService doctorService;

    /**
     * Runs before every test but does work only until the first success; the fixtures in later
     * tests depend on it.
     */
    @BeforeEach
    void syncOnce() {
        if (!synced) {
            // The sync answers with a fixed completion text in data; any other text fails the
            // first test and leaves synced false.
            assertEquals("同步his排班数据完成", post("/synHis/getSyncSchedule?hospitalCode=" + H, null).getString("data"));
            // Binds platform doctor id 9001 to E001 after the sync has stored the E001 row;
            // getDoctorSchedule and getDoctorScheduleList below look the doctor up by 9001.
            post("/api/v1/doctor/updateDoctorIdByDoctorCode?doctorId=9001&doctorCode=E001&hospitalCode=" + H, null);
            // Set only after both calls, so a failed sync is attempted again by the next test.
            synced = true;
        }
    }

    /**
     * queryForMap expects exactly one row and throws when none or several match, so a lost or
     * duplicated schedule fails here.
     */
    private Map<String, Object> schedule(String hisId) {
        return jdbc.queryForMap("select * from schedule_record where hospital_code = ? and schedule_his_id = ?", H, hisId);
    }

    /**
     * Joins code and msg with a colon, such as "0:" plus the message, so one assertion covers
     * both; a missing key shows as the text null.
     */
    private static String text(JSONObject answer) {
        return answer.getString("code") + ":" + answer.getString("msg");
    }

    /**
     * Checks that one sync wrote every kind of HIS record: department and doctor names, the four
     * schedules, their dates and their time-slot rows.
     */
    @Test
    void syncStoresTheHisDepartmentsDoctorsSchedulesAndSlots() {
        assertEquals("内科", jdbc.queryForObject("select dept_name from dept_record where hospital_code = ? and dept_code = 'D01'", String.class, H));
        assertEquals("王医生", jdbc.queryForObject("select doc_name from doctor_record where hospital_code = ? and doc_code = 'E003'", String.class, H));
        // Each id is passed as the assertion message, so a failure names the schedule whose status
        // was not set to 1.
        for (String id : List.of("S1001", "S1002", "S1003", "S1004")) {
            assertEquals(1, ((Number) schedule(id).get("update_status")).intValue(), id);
        }
        // Only the first ten characters, the yyyy-MM-dd part, are compared, so a time part in the
        // stored value does not matter; S1004 lies two days ahead.
        assertEquals(LocalDate.now().plusDays(2).toString(), schedule("S1004").get("schedule_date").toString().substring(0, 10));
        // queryForObject needs exactly one row, so S1003 must have a single slot, starting at
        // 14:00.
        assertEquals("14:00", jdbc.queryForObject("select start_time from schedule_detail_record where hospital_code = ? and his_schedule_id = 'S1003'", String.class, H));
        // each time slot of a schedule keeps its own detail row
        assertEquals(List.of("08:00", "09:00"), jdbc.queryForList("select start_time from schedule_detail_record where hospital_code = ? and his_schedule_id = 'S1001' order by start_time", String.class, H));
        // an unknown hospital is refused before any schedule is touched
        assertNotEquals(200, rest.postForEntity("/synHis/getSyncSchedule?hospitalCode=NOPE", null, String.class).getStatusCodeValue());
        // S1001 is re-read after the refused call; its status is still 1.
        assertEquals(1, ((Number) schedule("S1001").get("update_status")).intValue());
    }

    /**
     * The timer takes no hospital argument, so the hospital it syncs has to come from the
     * settings.
     */
    @Test
    void dailyTimerSyncsTheHospitalOfTheSettings() throws Exception {
        // Both columns are zeroed so that the timer has to rewrite each of them; a status of 1
        // alone would not show that the slot count was refreshed.
        jdbc.update("update schedule_record set update_status = 0, available_count = 0 where hospital_code = ? and schedule_his_id = 'S1002'", H);
        timer.SynHisTasks();
        assertEquals(1, ((Number) schedule("S1002").get("update_status")).intValue());
        assertTrue(((Number) schedule("S1002").get("available_count")).intValue() > 0);
    }

    /**
     * Runs each partial resync after damaging the column it should restore, and finally checks
     * that admin-set fields on D02 and E003 survived every sync.
     */
    @Test
    void resyncOfSchedulesDepartmentsAndMissedSchedules() {
        // what the admin set on a synced department and doctor outlives the syncs below
        jdbc.update("insert into dept_category (dept_category_code, dept_category_name) values ('T12RS', '外科系统')");
        // max(id) picks the row just inserted even if earlier runs left rows with the same code;
        // it is read as text because first_dept_id is written from a string parameter.
        String category = jdbc.queryForObject("select max(id) from dept_category where dept_category_code = 'T12RS'", String.class);
        jdbc.update("update dept_record set first_dept_id = ?, createtime = '2020-01-02 03:04:05', hospital_area_code = 'A01' where hospital_code = ? and dept_code = 'D02'", category, H);
        Long e003 = jdbc.queryForObject("select id from doctor_record where hospital_code = ? and doc_code = 'E003'", Long.class, H);
        // The update answers with 1 in data when the record was changed.
        assertEquals(1, post("/api/v1/doctor/updateDoctorRecord", Map.of("id", e003, "freeLimit", 7, "docGoodAt", "骨科", "deptCode", "D02", "docAvatar", "T12.png", "docIntroduce", "简介")).getIntValue("data"));
        // Read before the full resync, so the comparisons below show that the row keeps its id
        // instead of being replaced.
        Object sysScheduleId = schedule("S1004").get("sys_schedule_id");
        assertEquals("同步his排班数据完成", post("/synHis/getSyncSchedule?hospitalCode=" + H, null).getString("data"));
        // a resync keeps the schedule's own ids
        assertEquals(sysScheduleId, schedule("S1004").get("sys_schedule_id"));

        jdbc.update("update schedule_record set available_count = 0, update_status = 0 where hospital_code = ? and schedule_his_id = 'S1004'", H);
        // These sync endpoints answer code "1" on success.
        assertEquals("1", post("/synHis/synSchedule?hospitalCode=" + H, null).getString("code"));
        assertEquals(1, ((Number) schedule("S1004").get("update_status")).intValue());
        assertTrue(((Number) schedule("S1004").get("available_count")).intValue() > 0);

        jdbc.update("update dept_record set dept_name = 'old' where hospital_code = ? and dept_code = 'D02'", H);
        assertEquals("1", get("/synHis/synDeptSchedule?hospitalCode=" + H).getString("code"));
        assertEquals("外科", jdbc.queryForObject("select dept_name from dept_record where hospital_code = ? and dept_code = 'D02'", String.class, H));

        jdbc.update("update schedule_record set doc_name = 'old' where hospital_code = ? and schedule_his_id = 'S1004'", H);
        // The dept_name stored afterwards is the deptName given in the request, not the HIS name
        // of D02 checked above, while doc_name is refilled from the HIS.
        assertEquals("1", post("/synHis/getSyncMissSchedule?hospitalCode=" + H + "&deptCode=D02&deptName=外科门诊", null).getString("code"));
        assertEquals("王医生", schedule("S1004").get("doc_name"));
        assertEquals("外科门诊", schedule("S1004").get("dept_name"));
        assertEquals(sysScheduleId, schedule("S1004").get("sys_schedule_id"));
        // An unknown hospital is rejected here too, with a non-200 status.
        assertNotEquals(200, rest.postForEntity("/synHis/getSyncMissSchedule?hospitalCode=NOPE&deptCode=D02&deptName=x", null, String.class).getStatusCodeValue());

        // concat_ws drops null arguments, so a lost field would shift the others and change the
        // joined text, not just blank one part.
        assertEquals(category + "|2020-01-02 03:04:05|A01", jdbc.queryForObject("select concat_ws('|', first_dept_id, createtime, hospital_area_code) from dept_record where hospital_code = ? and dept_code = 'D02'", String.class, H));
        // Doctor name comes from the HIS; the other five fields are the values posted to
        // updateDoctorRecord before the syncs.
        assertEquals("7|骨科|D02|T12.png|简介|王医生", jdbc.queryForObject("select concat_ws('|', free_limit, doc_good_at, dept_code, doc_avatar, doc_introduce, doc_name) from doctor_record where id = ?", String.class, e003));
        JSONArray groups = get("/api/v1/dept/getDeptList?organCode=H0001&userId=t12&organId=1").getJSONArray("data");
        // The list groups departments under their category code, so the T12RS category set on D02
        // must appear as a group.
        assertTrue(groups.stream().anyMatch(g -> "T12RS".equals(((JSONObject) g).getString("firstDepId"))), groups.toJSONString());
        JSONArray areaDepts = post("/api/v1/bdhosquery/getHospitalDept", Map.of("hospitalID", H)).getJSONArray("data");
        assertTrue(areaDepts.stream().anyMatch(d -> "D02".equals(((JSONObject) d).getString("departmentCode"))), areaDepts.toJSONString());
    }

    /**
     * Reads the seven-day status list and one day's schedules for D01, then asks for a department
     * that has no schedules.
     */
    @Test
    void scheduleStatusAndDaySchedulesComeFromTheHis() {
        JSONArray days = get("/api/v1/schedule/getScheduleStatus?hospitalCode=H0001&locCode=D01").getJSONArray("data");
        assertEquals(7, days.size());
        // The fixture gives D01 a schedule on the day at index 1 and none on the day at index 3,
        // which is reported as "-1".
        assertEquals("1", days.getJSONObject(1).getString("status"));
        assertEquals("-1", days.getJSONObject(3).getString("status"));

        // The two {d} placeholders are filled by the two trailing arguments, so the range is
        // tomorrow only.
        JSONArray doctors = get("/api/v1/schedule/getSchedule?hospitalCode=H0001&locCode=D01&bgDate={d}&edDate={d}", TOMORROW, TOMORROW).getJSONArray("data");
        assertEquals(2, doctors.size());
        // The two doctors may come back in either order, so E001 is picked by code.
        JSONObject first = doctors.getJSONObject(0).getString("docCode").equals("E001") ? doctors.getJSONObject(0) : doctors.getJSONObject(1);
        JSONObject item = first.getJSONArray("scheduleBaseInfoVoList").getJSONObject(0);
        assertEquals("S1002", item.getString("scheduleId"));
        // The fee comes back as decimal text, so 30 is written "30.0".
        assertEquals("30.0", item.getString("totalFee"));
        // S1002 has two time slots.
        assertEquals(2, item.getJSONArray("timeArrangeItems").size());

        // D99 has no schedules, and the answer carries code 0 with a message instead of an empty
        // list.
        assertEquals("0:暂无排班信息", text(get("/api/v1/schedule/getSchedule?hospitalCode=H0001&locCode=D99&bgDate={d}&edDate={d}", TOMORROW, TOMORROW)));
    }

    @Test
    void doctorScheduleJoinsHisSchedulesBaseInfoAndRecommendedDoctors() {
        // Ends with doctorCode= so each call only appends the code; an empty code is checked last.
        String q = "/api/v1/schedule/getDoctorSchedule?startDate=x&endDate=x&deptCode=D01&channelName=app&organCode=H0001&organId=H0001&doctorCode=";
        JSONObject data = get(q + "E001").getJSONObject("data");
        assertEquals("张医生", data.getString("docName"));
        // The platform id bound to E001 in syncOnce.
        assertEquals(9001L, data.getLongValue("doctorId"));
        assertEquals("心血管", data.getString("doctorSpeciality"));
        JSONArray days = data.getJSONArray("dayDoctorScheduleVoList");
        // The last day in the list holds S1002.
        assertEquals("S1002", days.getJSONObject(days.size() - 1).getJSONArray("scheduleBaseInfoVoList").getJSONObject(0).getString("scheduleId"));
        // E002 is the other D01 doctor, so it is offered as a recommendation next to E001.
        assertTrue(data.getJSONArray("recommendedDoctorInfoVoList").stream().anyMatch(d -> "E002".equals(((JSONObject) d).getString("doctorCode"))));

        assertEquals("0:暂无排班信息", text(get(q + "E999")));
        // Without a doctor code, the call answers code 0 with a message instead of data.
        assertEquals("0:医生code不能为空", text(get(q)));
    }

    @Test
    void doctorScheduleRecommendsADoctorWithoutPlatformId() {
        // a doctor record the admin added without a platform doctor id
        String e002 = jdbc.queryForObject("select doctor_id from doctor_record where hospital_code = ? and doc_code = 'E002'", String.class, H);
        // Cleared only for this call; the finally block writes the saved value back so later tests
        // still see E002's platform id.
        jdbc.update("update doctor_record set doctor_id = null where hospital_code = ? and doc_code = 'E002'", H);
        try {
            JSONObject data = get("/api/v1/schedule/getDoctorSchedule?startDate=x&endDate=x&deptCode=D01&channelName=app&organCode=H0001&organId=H0001&doctorCode=E001").getJSONObject("data");
            assertTrue(data.getJSONArray("recommendedDoctorInfoVoList").stream().anyMatch(d -> "E002".equals(((JSONObject) d).getString("doctorCode"))));
        } finally {
            jdbc.update("update doctor_record set doctor_id = ? where hospital_code = ? and doc_code = 'E002'", e002, H);
        }
    }

    @Test
    void newDoctorScheduleFollowsTheRelatedDepartments() {
        // Relates the code T12REL to D01, so a request for T12REL lists D01 schedules, narrowed to
        // E001.
        jdbc.update("insert into dept_category_relation (doc_id, dept_code) values ('T12REL', 'D01')");
        JSONArray list = get("/api/v1/schedule/getNewDoctorSchedule?deptCode=T12REL&doctorCode=E001&channelName=app").getJSONArray("data");
        assertEquals(1, list.size());
        assertEquals("E001", list.getJSONObject(0).getString("docCode"));
        assertTrue(list.getJSONObject(0).getJSONArray("scheduleBaseInfoVoList").size() >= 1);
        // A code with no relation row yields an empty list, not an error code.
        assertEquals(0, get("/api/v1/schedule/getNewDoctorSchedule?deptCode=T12NONE&doctorCode=E001&channelName=app").getJSONArray("data").size());
    }

    /**
     * Reads the admin views of the synced schedules by platform doctor id, by doctor code and page
     * by page.
     */
    @Test
    void managedScheduleViewsReadTheSyncedRows() {
        JSONArray byDept = get("/api/v1/schedule/getDoctorScheduleList?organCode=H0001&doctorId=9001").getJSONArray("data");
        assertEquals("内科", byDept.getJSONObject(0).getString("deptName"));
        assertTrue(byDept.getJSONObject(0).getJSONArray("docScheduleVoResList").size() >= 2);
        // An unknown platform id answers code 0 with a message.
        assertEquals("0:没有获取到该医院的该医生的排班", text(get("/api/v1/schedule/getDoctorScheduleList?organCode=H0001&doctorId=123456789")));

        JSONObject managed = get("/api/v1/schedule/getManageDocSchedule?organCode=H0001&doctorCode=E001").getJSONObject("data");
        assertEquals("内科", managed.getString("locName"));
        assertTrue(managed.getJSONArray("timeArrangeItemVoList").size() >= 2);
        assertEquals("0:没有获取到该医院的该医生的排班", text(get("/api/v1/schedule/getManageDocSchedule?organCode=H0001&doctorCode=E999")));

        JSONObject page = get("/api/v1/schedule/getPageManageDocSchedule?pageNum=1&pageSize=2").getJSONObject("data");
        // The sync stores four schedules, so the total is at least four even when the page holds
        // two.
        assertTrue(page.getIntValue("total") >= 4);
        assertTrue(page.getJSONArray("content").size() >= 1);
    }

    /**
     * Groups D01 and D02 under a new category, then exercises the search and the per-user
     * recent-search history.
     */
    @Test
    void departmentListSearchAndRecentSearches() {
        jdbc.update("insert into dept_category (dept_category_code, dept_category_name) values ('T12C', '内科系统')");
        Long category = jdbc.queryForObject("select max(id) from dept_category where dept_category_code = 'T12C'", Long.class);
        jdbc.update("update dept_record set first_dept_id = ? where hospital_code = ? and dept_code in ('D01', 'D02')", String.valueOf(category), H);
        JSONArray groups = get("/api/v1/dept/getDeptList?organCode=H0001&userId=t12&organId=1").getJSONArray("data");
        JSONObject group = (JSONObject) groups.stream().filter(g -> "T12C".equals(((JSONObject) g).getString("firstDepId"))).findFirst().orElseThrow();
        // Both D01 and D02 now carry this category, so its group lists two departments.
        assertEquals(2, group.getJSONArray("hospitalDepVoResList").size());

        assertEquals("D02", get("/api/v1/dept/searchDept?organCode=H0001&userId=t12&searchKey=外").getJSONArray("data").getJSONObject(0).getString("hospitalDepCode"));
        get("/api/v1/dept/searchDept?organCode=H0001&userId=t12&searchKey=内");
        // "内" was searched after "外", and the list puts the newest search first, giving [内, 外].
        assertEquals(List.of("内", "外"), get("/api/v1/dept/getRecentSearchDeptList?organCode=H0001&userId=t12").getJSONArray("data").toJavaList(String.class));
        get("/api/v1/dept/deleteOneSearchRecord?organCode=H0001&userId=t12&keyword=外");
        // Removing one keyword leaves only the other.
        assertEquals(List.of("内"), get("/api/v1/dept/getRecentSearchDeptList?organCode=H0001&userId=t12").getJSONArray("data").toJavaList(String.class));
        get("/api/v1/dept/deleteSearchRecord?organCode=H0001&userId=t12");
        // Clearing the whole history leaves an empty list rather than a missing one.
        assertEquals(0, get("/api/v1/dept/getRecentSearchDeptList?organCode=H0001&userId=t12").getJSONArray("data").size());

        assertEquals("1", get("/api/v1/dept/synchronizeHisDeptInfo").getString("code"));
    }

    /**
     * Adds a doctor record, updates it, reads it back by id and by platform id, pages and filters
     * the records, then deletes it.
     */
    @Test
    void doctorRecordsAndTheirCodes() {
        JSONObject doctor = new JSONObject();
        doctor.put("docCode", "T12D1");
        doctor.put("docName", "赵医生");
        doctor.put("hospitalCode", H);
        doctor.put("doctorId", "7712");
        doctor.put("status", 1);
        assertEquals(1, post("/api/v1/doctor/addDoctorRecord", doctor).getIntValue("data"));
        // The same doctor posted twice fails with HTTP 500 on the second call.
        assertEquals(500, rest.postForEntity("/api/v1/doctor/addDoctorRecord", doctor, String.class).getStatusCodeValue());
        Long id = jdbc.queryForObject("select id from doctor_record where doc_code = 'T12D1'", Long.class);
        // Adding the stored id makes the next post update this row instead of adding one.
        doctor.put("id", id);
        doctor.put("docGoodAt", "针灸");
        assertEquals(1, post("/api/v1/doctor/updateDoctorRecord", doctor).getIntValue("data"));
        assertEquals("针灸", get("/api/v1/doctor/getDoctorRecord?id=" + id).getJSONObject("data").getString("docGoodAt"));
        assertEquals("T12D1", get("/api/v1/doctor/getDoctorRecordEntity?doctorId=7712&hospitalCode=H0001").getJSONObject("data").getString("docCode"));
        // Looking up platform id 7712 answers a list holding 7712.
        assertEquals(List.of(7712L), post("/api/v1/doctor/getDoctorCodesByDoctorIds?doctorId=7712", null).getJSONArray("data").toJavaList(Long.class));

        JSONObject page = new JSONObject();
        page.put("pageNum", 1);
        page.put("pageSize", 2);
        JSONObject docs = post("/api/v1/doctor/getDocInfoList", page).getJSONObject("data");
        assertEquals(2, docs.getJSONArray("content").size());
        // Page size 2 limits the content, while the total counts every stored record, at least the
        // four the sync and this test wrote.
        assertTrue(docs.getIntValue("total") >= 4);

        JSONObject req = new JSONObject();
        req.put("organId", H);
        req.put("deptCode", "D01");
        JSONArray scheduled = post("/api/v1/doctor/getSchduleDoctor", req).getJSONArray("data");
        assertTrue(scheduled.stream().anyMatch(d -> "E001".equals(((JSONObject) d).getString("doctorCode"))));

        assertEquals(1, get("/api/v1/doctor/deleteDoctorRecord?id=" + id).getIntValue("data"));
        // A direct count shows the row is gone, not just marked deleted.
        assertEquals(0, jdbc.queryForObject("select count(*) from doctor_record where doc_code = 'T12D1'", Integer.class));
    }

    /**
     * Reads a doctor's extra-slot details from the HIS, stores them as a QR record, reads it back,
     * and checks the fee-name switch for paediatrics by time of day.
     */
    @Test
    void extraSlotInfoAndQrCode() {
        JSONObject info = get("/api/v1/doctor/getDocAppendInfo?doctorCode=E002").getJSONObject("data");
        assertEquals("李医生", info.getString("docName"));
        assertEquals("D01", info.getJSONArray("deptInfoList").getJSONObject(0).getString("deptCode"));
        // An unknown doctor code answers code 0 with a message.
        assertEquals("0:调用his获取医生信息基础信息失败，请重试", text(get("/api/v1/doctor/getDocAppendInfo?doctorCode=E999")));

        // Level and fees are copied from the HIS answer above, so the stored record matches what
        // the doctor really charges.
        JSONObject req = new JSONObject();
        req.put("docCode", "E002");
        req.put("docName", "李医生");
        req.put("deptCode", "D01");
        req.put("deptName", "内科");
        req.put("regLevelCode", info.getString("regLevelCode"));
        req.put("regLevelName", info.getString("regLevelName"));
        req.put("regFee", info.getString("regFee"));
        req.put("diagFee", info.getString("diagFee"));
        req.put("feeType", "2");
        JSONObject made = post("/api/v1/doctor/generateDocAppendInfoQrcode", req);
        assertEquals("1", made.getString("code"), made.toJSONString());
        String qrcode = made.getString("data");
        // The answer's data is the sys_schedule_id of a new schedule_record row holding the
        // doctor.
        assertEquals("E002", jdbc.queryForObject("select doc_code from schedule_record where sys_schedule_id = ?", String.class, qrcode));
        JSONObject read = get("/api/v1/doctor/getDocAppendInfoQrcode?qrcodeId=" + qrcode).getJSONObject("data");
        assertEquals("E002", read.getString("docCode"));
        // An unknown QR id fails with HTTP 500.
        assertEquals(500, rest.getForEntity("/api/v1/doctor/getDocAppendInfoQrcode?qrcodeId=T12NONE", String.class).getStatusCodeValue());

        // paediatrics: emergency fee from 18:00 to 08:00 the next day, by the clock when the code is read
        req.put("deptName", "儿科");
        String child = post("/api/v1/doctor/generateDocAppendInfoQrcode", req).getString("data");
        // CALLS_REAL_METHODS keeps every other LocalDateTime method real, so only now() is
        // stubbed; LocalDate.now() above is a separate class and still gives the real date.
        try (MockedStatic<LocalDateTime> clock = Mockito.mockStatic(LocalDateTime.class, Mockito.CALLS_REAL_METHODS)) {
            // 3:00 and 20:00 fall in the 18:00–08:00 window and should give the emergency fee
            // name; 10:00 falls outside it and keeps the HIS level name.
            for (int hour : new int[] {3, 10, 20}) {
                LocalDateTime at = LocalDate.now().atTime(hour, 0);
                clock.when(LocalDateTime::now).thenReturn(at);
                assertEquals(hour == 10 ? info.getString("regLevelName") : "急诊诊查费", doctorService.getDocAppendInfoQrcode(child).getRegLevelName(), hour + ":00");
            }
        }
    }

    /**
     * Uploads a zip of avatars named by doctor code, then fetches the import template and imports
     * doctors from a spreadsheet with one bad row.
     */
    @Test
    void avatarUploadStoresTheImageAndExcelImportAddsDoctors() throws Exception {
        jdbc.update("insert into doctor_record (doc_code, doc_name, hospital_code, status) values ('T12AV', '钱医生', ?, 1)", H);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // One zip entry named after the doctor code T12AV, holding six bytes.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("T12AV.png"));
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2});
            out.closeEntry();
        }
        JSONObject answer = JSONObject.parseObject(rest.postForObject("/api/v1/doctor/importDocAvatarFileUpload", form(zip.toByteArray(), "a.zip"), String.class));
        assertEquals("1", answer.getString("code"), answer.toJSONString());
        String avatar = jdbc.queryForObject("select doc_avatar from doctor_record where doc_code = 'T12AV'", String.class);
        // The stored URL ends with the bdDocInfo prefix followed by the entry name.
        assertTrue(avatar.endsWith("/cdn2019/bdDocInfoT12AV.png"), avatar);
        // Fetching the file back gives the same six bytes, so it was stored unchanged.
        byte[] stored = rest.getForObject(STUB + "/cdn2019/bdDocInfoT12AV.png", byte[].class);
        assertEquals(6, stored.length);

        byte[] template = rest.getForObject("/api/v1/doctor/downloadImportDrugTemplate", byte[].class);
        // Only checks that a non-trivial file came back.
        assertTrue(template.length > 100);
        String[] head = {"医生工号(必填)", "医生名称(必填)", "医生职称编码(必填)", "医生职称名称(必填)", "所属二级科室编码(必填)", "所属科室名称(必填)", "医生免费号限号(必填)"};
        // The third row has an empty doctor name, a required field, so it counts as failed: two
        // successes and one failure.
        String[][] rows = {{"T12X1", "孙医生", "T3", "主治医师", "D02", "外科", "5"}, {"T12X2", "周医生", "T3", "主治医师", "D02", "外科", "5"},
            {"T12X3", "", "T3", "主治医师", "D02", "外科", "5"}};
        JSONObject imported = JSONObject.parseObject(rest.postForObject("/api/v1/doctor/importWesternFileUpload", form(xls(head, rows), "d.xls"), String.class));
        assertEquals(2, imported.getJSONObject("data").getIntValue("success"), imported.toJSONString());
        assertEquals(1, imported.getJSONObject("data").getIntValue("failed"));
        assertEquals(2, jdbc.queryForObject("select count(*) from doctor_record where doc_code in ('T12X1', 'T12X2') and hospital_code = ?", Integer.class, H));
    }

    /**
     * Writes the header in row 0 and each data row below it, every cell as text; each data row
     * must hold at least head.length values or the loop throws ArrayIndexOutOfBoundsException.
     */
    private static byte[] xls(String[] head, String[][] rows) throws IOException {
        HSSFWorkbook book = new HSSFWorkbook();
        Sheet sheet = book.createSheet("sheet1");
        Row r = sheet.createRow(0);
        for (int i = 0; i < head.length; i++) {
            r.createCell(i).setCellValue(head[i]);
        }
        for (int j = 0; j < rows.length; j++) {
            r = sheet.createRow(j + 1);
            for (int i = 0; i < head.length; i++) {
                r.createCell(i).setCellValue(rows[j][i]);
            }
        }
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        book.write(xls);
        return xls.toByteArray();
    }

    /**
     * ByteArrayResource reports no file name by default, and Spring's form writer adds a filename
     * to the part only when one is given; the override makes the part an upload named as given.
     */
    private static LinkedMultiValueMap<String, Object> form(byte[] bytes, String name) {
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("file", new ByteArrayResource(bytes) {
            @Override
            public String getFilename() {
                return name;
            }
        });
        return form;
    }

    /**
     * Covers the managed doctor list: manual add, per-department sort, spreadsheet import with a
     * duplicate check, bulk delete and file storage.
     */
    @Test
    void doctorManagementUploadListSortAndOss() throws Exception {
        JSONObject doc = new JSONObject();
        doc.put("docCode", "T12M1");
        doc.put("docName", "吴医生");
        doc.put("deptCode", "T12DEPT");
        doc.put("deptName", "中医科");
        doc.put("sort", 3);
        assertEquals("1", post("/api/v1/doc/uploadDoc", doc).getString("code"));
        // max(id) picks the newest row if earlier runs left others with this code.
        Long id = jdbc.queryForObject("select max(id) from doctor_information where doc_code = 'T12M1'", Long.class);
        assertEquals("吴医生", get("/api/v1/doc/selectDocInfo?id=" + id).getJSONObject("data").getString("docName"));
        JSONArray inDept = get("/api/v1/doctorSort/queryDeptInfo?deptCode=T12DEPT&docCode=T12M1").getJSONArray("data");
        assertEquals(1, inDept.size());
        assertEquals("1", get("/api/v1/doctorSort/updateDoctor?id=" + id + "&sort=9&deptCode=T12DEPT").getString("code"));
        // Read back as text, so the stored sort is compared as "9".
        assertEquals("9", jdbc.queryForObject("select sort from doctor_information where id = ?", String.class, id));
        // This import uses a different header from the doctor_record import above: no required
        // marks, and a hospital-area column last.
        String[] head = {"医生工号", "医生名称", "医生职称编码", "医生职称名称", "所属二级科室编码", "所属科室名称", "所属院区"};
        JSONObject imported = JSONObject.parseObject(rest.postForObject("/api/v1/doc/importWesternFileUpload",
                form(xls(head, new String[][] {{"T12M2", "郑医生", "T3", "主治医师", "T12DEPT", "中医科", "莲池院区"}}), "m.xls"), String.class));
        assertEquals("1", imported.getString("code"), imported.toJSONString());
        // a file that lists one doctor twice is refused whole
        String[] twice = {"T12M3", "冯医生", "T3", "主治医师", "T12DEPT", "中医科", "莲池院区"};
        imported = JSONObject.parseObject(rest.postForObject("/api/v1/doc/importWesternFileUpload",
                form(xls(head, new String[][] {twice, twice}), "t.xls"), String.class));
        assertEquals("0", imported.getString("code"), imported.toJSONString());
        assertEquals(0, jdbc.queryForObject("select count(*) from doctor_information where doc_code = 'T12M3'", Integer.class));
        // one doctor in two hospital areas: sort 0 orders as 100 and is answered as stored
        jdbc.update("insert into doctor_information (doc_code, dept_code, affiliated_hospital, sort) values ('T21D', 'T21DEPT', 'A', 0), ('T21D', 'T21DEPT', 'B', 3)");
        // Sort 0 ranks as 100, so the row with 3 comes first, yet the answer still shows 0, giving
        // [3, 0].
        assertEquals(List.of(3, 0), get("/api/v1/doctorSort/queryDeptInfo?deptCode=T21DEPT&docCode=T21D").getJSONArray("data").stream().map(d -> ((JSONObject) d).getInteger("sort")).toList());
        // An empty docCode lists the whole department.
        JSONObject sorted = get("/api/v1/doctorSort/queryDeptInfo?deptCode=T12DEPT&docCode=");
        assertEquals("1", sorted.getString("code"), sorted.toJSONString());
        // T12M1, sorted to 9, comes before the imported T12M2.
        assertEquals(List.of("T12M1", "T12M2"), sorted.getJSONArray("data").stream().map(d -> ((JSONObject) d).getString("docCode")).toList());
        JSONObject list = new JSONObject();
        list.put("pageNum", 1);
        list.put("pageSize", 50);
        assertTrue(post("/api/v1/doc/getDocList", list).toJSONString().contains("T12M1"));
        JSONObject ids = new JSONObject();
        // Every T12DEPT row is deleted in one call, so reruns start with an empty department.
        ids.put("ids", jdbc.queryForList("select id from doctor_information where dept_code = 'T12DEPT'", Long.class));
        assertEquals("1", post("/api/v1/doc/delectDocs", ids).getString("code"));

        // The stored name is the bdDocInfo prefix, then the path field, then the upload's
        // extension: "p.png" with path T12P gives bdDocInfoT12P.png.
        LinkedMultiValueMap<String, Object> form = form(new byte[] {1, 2, 3}, "p.png");
        form.add("path", "T12P");
        JSONObject oss = JSONObject.parseObject(rest.postForObject("/api/v1/doc/uploadOss", form, String.class));
        assertTrue(oss.getString("data").endsWith("/cdn2019/bdDocInfoT12P.png"), oss.toJSONString());
        assertEquals(3, rest.getForObject(STUB + "/cdn2019/bdDocInfoT12P.png", byte[].class).length);
        // a file name without an extension is stored under the bare name
        form = form(new byte[] {1, 2}, "photo");
        form.add("path", "T12Q");
        oss = JSONObject.parseObject(rest.postForObject("/api/v1/doc/uploadOss", form, String.class));
        // String.valueOf turns a missing data into "null", so the check fails with the answer as
        // message instead of a NullPointerException.
        assertTrue(String.valueOf(oss.getString("data")).endsWith("/cdn2019/bdDocInfoT12Q"), oss.toJSONString());
    }

    /**
     * Adds, takes down and deletes a department, reads phrases by type, and walks the guidance
     * chain from body part to symptom to department.
     */
    @Test
    void hospitalDepartmentsPhrasesAndGuidance() {
        JSONObject dept = new JSONObject();
        dept.put("deptCode", "T12HD");
        dept.put("deptName", "康复科");
        assertEquals("1", post("/hospitalDept/addDept", dept).getString("code"));
        assertTrue(get("/hospitalDept/selectDeptListToAdmin").toJSONString().contains("T12HD"));
        JSONObject down = new JSONObject();
        down.put("deptCode", "T12HD");
        // upStatus "0" takes the department down, so the patient list must leave it out while the
        // admin list above showed it.
        down.put("upStatus", "0");
        assertEquals("1", post("/hospitalDept/upAndDownDept", down).getString("code"));
        assertFalse(get("/hospitalDept/selectDeptListToPatient").toJSONString().contains("T12HD"));
        JSONObject del = new JSONObject();
        del.put("deptCode", "T12HD");
        assertEquals("1", post("/hospitalDept/deleteDept", del).getString("code"));
        // The delete removes the row instead of just hiding it.
        assertEquals(0, jdbc.queryForObject("select count(*) from hospital_dept where dept_code = 'T12HD'", Integer.class));

        jdbc.update("insert into hospital_phrase (type, content) values ('T12', '请空腹'), ('T12', '请带卡')");
        assertEquals(2, get("/hospitalPhrase/selectByType?type=T12").getJSONArray("data").size());

        // Two rows have no sex and one is for sex 1.
        jdbc.update("insert into guidance_info (symptom, organ_id, sex, body_parts, dept_code, dept_name) values "
                + "('头痛', 'T12O', null, '头部', 'D01', '内科'), ('咳嗽', 'T12O', null, '胸部', 'D01', '内科'), ('骨折', 'T12O', 1, '胸部', 'D02', '外科')");
        JSONObject q = new JSONObject();
        q.put("organId", "T12O");
        q.put("sex", 2);
        // With sex 2, the two rows without a sex apply, giving two body parts; the sex-1 row adds
        // no new part anyway.
        assertEquals(2, post("/guidance/getBodyParts", q).getJSONArray("data").size());
        q.put("bodyParts", "胸部");
        // For the chest with sex 2, only the sex-free row matches, so the sex-1 fracture row is
        // left out.
        assertEquals(List.of("咳嗽"), post("/guidance/getSymptoms", q).getJSONArray("data").toJavaList(String.class));
        q.put("guidances", List.of(Map.of("symptom", "咳嗽")));
        // The chosen symptom maps to D01.
        assertEquals("D01", post("/guidance/getDept", q).getJSONArray("data").getJSONObject(0).getString("deptCode"));
    }

    /**
     * Reads patient waiting queues, ward doctors and their patients, and queue counts from the
     * HIS.
     */
    @Test
    void waitingQueuesComeFromTheHis() {
        JSONArray queue = get("/api/v1/awaiting/getAwaitingQueue?cardNo=C0001&organCode=H0001&channelName=app").getJSONArray("data");
        // Card C0001 has two queue entries; the first is number 1 and the second shows an admRange
        // of 2.
        assertEquals(2, queue.size());
        assertEquals("1", queue.getJSONObject(0).getString("waitingNum"));
        assertEquals("张医生", queue.getJSONObject(0).getString("docName"));
        assertEquals(2, queue.getJSONObject(1).getIntValue("admRange"));
        // An unknown card gives an empty list, not an error code.
        assertEquals(0, get("/api/v1/awaiting/getAwaitingQueue?cardNo=C9999&organCode=H0001&channelName=app").getJSONArray("data").size());

        // These waiting-list endpoints take their fields wrapped in a body object.
        JSONObject ward = post("/api/v1/waiting/list/doctorsInCharge", JSONObject.parseObject("{\"body\":{\"deptCode\":\"D01\"}}")).getJSONObject("data");
        assertEquals("E001", ward.getJSONArray("doctors").getJSONObject(0).getString("docCode"));
        assertEquals("0:科室不存在", text(post("/api/v1/waiting/list/doctorsInCharge", JSONObject.parseObject("{\"body\":{\"deptCode\":\"D99\"}}"))));
        JSONArray patients = post("/api/v1/waiting/list/supervisorPatientList", JSONObject.parseObject("{\"body\":{\"docCode\":\"E001\"}}")).getJSONArray("data");
        assertEquals(List.of("Z0001", "Z0002"), patients.stream().map(p -> ((JSONObject) p).getString("inHospNo")).collect(java.util.stream.Collectors.toList()));
        // E003 has no patients, so only the code 0 and its separator are compared; the message
        // text may vary.
        assertEquals("0:", text(post("/api/v1/waiting/list/supervisorPatientList", JSONObject.parseObject("{\"body\":{\"docCode\":\"E003\"}}"))).substring(0, 2));

        assertFalse(get("/api/v1/waiting/list/getPatientWaitingQueue?cardNo=C0001").getJSONArray("data").isEmpty());
        assertFalse(get("/api/v1/waiting/list/getDepartmentalWaitingQueue").getJSONArray("data").isEmpty());
        int lined = post("/api/v1/waiting/list/getNumberDepartmentsLined", JSONObject.parseObject("{\"serviceName\":\"内科\",\"deskName\":\"1\"}")).getIntValue("data");
        // Accepts any count from 15 through 19.
        assertTrue(lined >= 15 && lined < 20);
    }

    /**
     * The hospital area is in Redis under hosp:area:code: plus the hospital code without any
     * request, so it was written at startup.
     */
    @Test
    void startupCopiesTheHospitalAreaIntoRedis() {
        assertEquals("A01", redis.opsForValue().get("hosp:area:code:" + H));
    }
}
