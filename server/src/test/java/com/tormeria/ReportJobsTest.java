/*
 * Runs the report, invoice, drug, fee-report and small admin routes against seeded HIS answers and
 * rows the tests insert themselves. The Excel exports are downloaded and turned by the sheet
 * helper into pipe-joined text, so checks can search for cell values followed by a pipe. Inserted
 * rows use random far-off dates or nanoTime and random codes, so reruns on the same database
 * rarely meet earlier rows. The WeChat scheme test asks the stub WeChat directly with the
 * configured app's id and secret, then requires the server's answer to match.
 */
package com.tormeria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;

/** Reports, invoices, drugs, fee reports and their Excel exports, and the small admin routes. */
class ReportJobsTest extends OrderFlows {

    /**
     * The configured app id and secret, used to get the same stub token the scheme route should
     * use.
     */
    @Value("${projprops.appId}")
    private String appId;

    @Value("${wx.app-secret}")
    private String appSecret;

    /**
     * The first five bytes read as ASCII, compared against the %PDF- header; an array shorter than
     * five bytes throws instead of comparing.
     */
    private static String pdfHead(byte[] bytes) {
        return new String(bytes, 0, 5, StandardCharsets.US_ASCII);
    }

    /** The whole sheet as text, one line per row, cells joined by "|". */
    private String sheet(String url, Object body) throws Exception {
        // the export writes the file and ends the response; the server then closes the connection
        HttpHeaders headers = new HttpHeaders();
        // Asks for the connection to close after this exchange, matching how the server ends the
        // export.
        headers.set(HttpHeaders.CONNECTION, "close");
        ResponseEntity<byte[]> res = rest.postForEntity(url, new HttpEntity<>(body, headers), byte[].class);
        // An export must come as an attachment; without the header, getFirst returns null and the
        // test fails with an exception.
        assertTrue(res.getHeaders().getFirst("Content-Disposition").startsWith("attachment"));
        // WorkbookFactory detects the file format from the bytes; only the first sheet is read.
        Sheet sheet = WorkbookFactory.create(new ByteArrayInputStream(res.getBody())).getSheetAt(0);
        StringBuilder text = new StringBuilder();
        DataFormatter format = new DataFormatter();
        for (Row row : sheet) {
            // A row iterates only the cells it has, so a blank cell adds no pipe. formatCellValue
            // gives the text as the cell's format displays it.
            row.forEach(cell -> text.append(format.formatCellValue(cell)).append('|'));
            text.append('\n');
        }
        return text.toString();
    }

    @Test
    void reportListsAndFiles() {
        // By card number, all four reports of the patient come back with the patient's name.
        JSONObject all = post("/api/v1/report/list/getReport", Map.of("cardNo", "C0001"));
        assertEquals("王小明", all.getJSONObject("data").getString("patientName"));
        assertEquals(4, all.getJSONObject("data").getJSONArray("datas").size());
        // reportType 1 narrows the list to lab reports, returned in number order JY1001, JY1002.
        JSONArray lab = post("/api/v1/report/list/getReport", Map.of("patientId", "P0001", "reportType", "1")).getJSONObject("data").getJSONArray("datas");
        assertEquals("JY1001,JY1002", lab.getJSONObject(0).getString("reportNo") + "," + lab.getJSONObject(1).getString("reportNo"));
        assertEquals(2, post("/api/v1/report/list/getJYReport", Map.of("patientId", "P0001")).getJSONArray("data").size());
        JSONArray exams = post("/api/v1/report/list/getJCReport", Map.of("cardNo", "C0001")).getJSONArray("data");
        assertEquals("胸部CT", exams.getJSONObject(0).getString("reportName"));
        // Report files come as Base64 in data; decoding and checking the PDF header proves a whole
        // document was sent.
        String file = post("/api/v1/report/list/getJCReportFile", Map.of("reportNo", "JC2001", "patientId", "P0001")).getString("data");
        assertEquals("%PDF-", pdfHead(Base64.getDecoder().decode(file)));
        assertEquals("%PDF-", pdfHead(Base64.getDecoder().decode(post("/api/v1/report/list/getJYReportFile", Map.of("reportNo", "JY1003")).getString("data"))));
        // The inspect route returns the PDF bytes themselves, not Base64.
        assertEquals("%PDF-", pdfHead(rest.postForObject("/api/v1/report/detail/inspect", Map.of("reportNo", "JY1001"), byte[].class)));
    }

    @Test
    void reportErrorsAreHisAnswers() {
        JSONObject unknown = post("/api/v1/report/list/getReport", Map.of("cardNo", "NO-CARD"));
        // An unknown card gives HIS's code 0 with its message, not an HTTP error.
        assertEquals("0", unknown.getString("code"));
        assertEquals("未查询到患者信息", unknown.getString("msg"));
        assertEquals("0", post("/api/v1/report/list/getJYReport", Map.of("patientId", "")).getString("code"));
        // an exam report is no lab report, and a report of another patient is not served
        assertEquals("未查询到报告", post("/api/v1/report/list/getJYReportFile", Map.of("reportNo", "JC2001")).getString("msg"));
        // The exam report exists but belongs to P0001, so asking as P0002 gives code 0.
        assertEquals("0", post("/api/v1/report/list/getJCReportFile", Map.of("reportNo", "JC2001", "patientId", "P0002")).getString("code"));
        // An unknown report at the byte route ends as HTTP 500, since it has no JSON answer to
        // carry code 0.
        assertEquals(500, rest.postForEntity("/api/v1/report/detail/inspect", Map.of("reportNo", "NONE"), String.class).getStatusCodeValue());
    }

    @Test
    void electronicInvoices() {
        JSONObject list = post("/api/v1/report/detail/queryElectronicInvoice", Map.of("patientId", "P0001")).getJSONObject("data");
        assertEquals(2, list.getJSONArray("items").size());
        // Items keep HIS's order; the second invoice is 260.00.
        assertEquals("260.00", list.getJSONArray("items").getJSONObject(1).getString("amount"));
        JSONObject detail = post("/api/v1/report/detail/queryElectronicInvoiceDetails", Map.of("invoiceNo", "00012001")).getJSONObject("data");
        assertEquals("王小明", detail.getString("payerName"));
        assertEquals(2, detail.getJSONArray("items").size());
        // a failed HIS answer gives an empty list, an unknown invoice the HIS's code "0"
        assertNull(post("/api/v1/report/detail/queryElectronicInvoice", Map.of("patientId", "NOBODY")).getJSONObject("data").get("items"));
        assertEquals("0", post("/api/v1/report/detail/queryElectronicInvoiceDetails", Map.of("invoiceNo", "X")).getJSONObject("data").getString("code"));
    }

    @Test
    void drugInfoBySpellOfChineseName() {
        assertEquals("YP001", post("/api/v1/drug/queryDrugInfo", Map.of("name", "阿莫西林")).getJSONObject("data").getString("drugCode"));
        // Short spelled initials find drug YP002, as the full Chinese name finds YP001.
        assertEquals("YP002", post("/api/v1/drug/queryDrugInfo", Map.of("name", "blf")).getJSONObject("data").getString("drugCode"));
        assertEquals("未查询到药品信息", post("/api/v1/drug/queryDrugInfo", Map.of("name", "不存在的药")).getString("msg"));
    }

    @Test
    void dayReportsAndTheirExports() throws Exception {
        // The day falls in years 2040 to 2089, months 01 to 09 and days 10 to 19, e.g.
        // "20"+"57"+"-0"+"3"+"-1"+"4" gives 2057-03-14, far from the seeded data.
        String day = "20" + (40 + ThreadLocalRandom.current().nextInt(50)) + "-0" + (1 + ThreadLocalRandom.current().nextInt(9)) + "-1" + ThreadLocalRandom.current().nextInt(10);
        for (String name : new String[] {"门诊甲", "门诊乙"}) {
            jdbc.update("insert into outpatient_day_report (patient_id, patient_name, payment_date, payment_time, payment_amount, payment_method, status) values (?,?,?,?,?,?,?)",
                    "P0001", name, day, "10:00:00", "12.50", "微信", "1");
            jdbc.update("insert into hospital_day_report (registration_no, admission_number, patient_name, ward, payment_date, payment_time, payment_amount) values (?,?,?,?,?,?,?)",
                    "R1", "Z0001", name.replace("门诊", "住院"), "一病区", day, "11:00:00", "500.00");
        }
        // One page of ten holds both rows of the day, and the exports take the same request.
        Map<String, Object> req = Map.of("startTime", day, "endTime", day, "pageNum", 1, "pageSize", 10);
        JSONObject page = post("/api/v1/report/getOutpatientDayReport", req).getJSONObject("data");
        assertEquals(2, page.getJSONArray("list").size());
        assertEquals("12.50", page.getJSONArray("list").getJSONObject(0).getString("paymentAmount"));
        assertEquals(2, post("/api/v1/report/getHospitalDayReport", req).getJSONObject("data").getJSONArray("list").size());
        String out = sheet("/api/v1/report/getOutpatientDayReportExport", req);
        assertTrue(out.contains("门诊甲|") && out.contains("门诊乙|") && out.contains(day + "|"), out);
        String in = sheet("/api/v1/report/getHospitalDayReportExport", req);
        assertTrue(in.contains("住院甲|") && in.contains("一病区|"), in);
        // no rows: the header with a zero total (the row loop gets no list)
        String empty = sheet("/api/v1/report/getOutpatientDayReportExport", Map.of("startTime", "1999-01-01", "endTime", "1999-01-01", "pageNum", 1, "pageSize", 10));
        assertTrue(empty.contains("1999-01-01|") && empty.contains("合计|0|"), empty);
    }

    @Test
    void feeSummariesAndTheirExports() throws Exception {
        // Years 2110 to 2198 in March, days 01 to 09, so only this test's rows fall in the range.
        String day = "21" + (10 + ThreadLocalRandom.current().nextInt(89)) + "-03-0" + (1 + ThreadLocalRandom.current().nextInt(9));
        for (int i = 0; i < 2; i++) {
            // Two identical rows per table, so the sums are 20.50 for WeChat, 6.00 for
            // registration, 80.00 for bed fees and 200.00 for inpatient WeChat.
            jdbc.update("insert into outpatient_fee_details (create_time, we_chat_amount, register_amount) values (?,?,?)", day + " 10:00:00", "10.25", "3.00");
            jdbc.update("insert into hospital_fee_detail (create_time, we_chat_amount, bed_fee_amount) values (?,?,?)", day + " 10:00:00", "100.00", "40.00");
        }
        Map<String, Object> req = Map.of("startTime", day, "endTime", day);
        assertEquals("20.50", post("/api/v1/report/getOutpatientFeeDetails", req).getJSONObject("data").getString("weChatAmount"));
        assertEquals("80.00", post("/api/v1/report/getHospitalFeeDetails", req).getJSONObject("data").getString("bedFeeAmount"));
        String out = sheet("/api/v1/report/getOutpatientFeeDetailsExport", req);
        // Alipay has no inserted amount and still shows 0.00, so missing amounts sum to zero.
        assertTrue(out.contains("微信|20.50|") && out.contains("挂号费|6.00|") && out.contains("支付宝|0.00|"), out);
        String in = sheet("/api/v1/report/getHospitalFeeDetailsExport", req);
        assertTrue(in.contains("床位费|80.00|") && in.contains("微信|200.00|"), in);
        String nat = sheet("/api/v1/report/getNatMedicalReportExport", req);
        // The template export fills both dates and leaves no {{ placeholder behind.
        assertTrue(nat.contains("开始时间|" + day + "|结束时间|" + day + "|") && !nat.contains("{{"), nat);
    }

    @Test
    void baseRoutes() {
        JSONObject categories = get("/api/v1/base/test");
        // The test route returns three categories, with 专家号 second.
        assertEquals(3, categories.getJSONObject("body").getIntValue("total"));
        assertEquals("专家号", categories.getJSONObject("body").getJSONArray("items").getJSONObject(1).getString("categoryName"));
        assertTrue(get("/api/v1/base/getMenu?appCode=A&organCode=H0001").getJSONObject("data").containsKey("menuButton"));
        String hospital = "HT" + System.nanoTime();
        // A hospital code from nanoTime keeps these titles apart; two of the three are category 1,
        // and only those are counted.
        jdbc.update("insert into hospital_title (category, hospital_code, name, status) values (1, ?, '主任医师', 1), (1, ?, '主治医师', 1), (2, ?, '护师', 1)", hospital, hospital, hospital);
        assertEquals(2, get("/api/v1/base/getHospitalTitle?category=1&hospitalCode=" + hospital).getJSONArray("data").size());
        // Both health routes answer with the same message.
        assertEquals("智慧就医服务正常", get("/api/v1/base/check_health").getString("data"));
        assertEquals("智慧就医服务正常", get("/check/health").getString("data"));
    }

    @Test
    void hospitalConfigByOrganCode() {
        String organ = "HC" + System.nanoTime();
        // Amounts are stored as text, so the config returns howManyDays as the string 7.
        jdbc.update("insert into t_hospital_config (organ_code, how_many_days, expiration_time) values (?, '7', '15')", organ);
        JSONObject config = post("/config/selectHospitalConfig", Map.of("organCode", organ)).getJSONObject("data");
        assertEquals("7", config.getString("howManyDays"));
        // An unknown organ code gives null data, but a blank one is refused with HTTP 400.
        assertNull(post("/config/selectHospitalConfig", Map.of("organCode", organ + "X")).get("data"));
        assertEquals(400, rest.postForEntity("/config/selectHospitalConfig", Map.of("organCode", " "), String.class).getStatusCodeValue());
    }

    @Test
    void latestInpatientCheckRecordAndTestPush() {
        String openId = "oc" + System.nanoTime();
        // Two records for one openId; the later create_time wins, so Z0002 is returned.
        jdbc.update("insert into inpatient_check_record (in_hosp_no, open_id, create_time) values ('Z0001', ?, '2024-01-01 10:00:00'), ('Z0002', ?, '2024-02-01 10:00:00')", openId, openId);
        assertEquals("Z0002", get("/api/inpatientCheckRecord/v1/checkRecord?openId=" + openId).getString("data"));
        // An openId with no records gives an empty string, not null.
        assertEquals("", get("/api/inpatientCheckRecord/v1/checkRecord?openId=none").getString("data"));
        String id = "ZK" + System.nanoTime();
        jdbc.update("insert into appointment_record (sys_appointment_id, patient_name, dept_name) values (?, '王小明', '内科')", id);
        assertEquals("内科", get("/testzk/test?id=" + id).getJSONObject("data").getString("deptName"));
    }

    @Test
    void medicalConsortiumRegistersOnce() {
        // The ID number ends in eight random digits from 10000000 to 99999999, so each run
        // registers a new person.
        String idNo = "1101011990" + (10000000 + ThreadLocalRandom.current().nextInt(89999999));
        Map<String, String> req = Map.of("hospitalCode", "H0001", "username", "王小明", "certificateType", "1", "identitycard", idNo, "sex", "1", "telecom", "13800000001");
        JSONObject first = post("/api/v1/medicalConsortium/getPatientInformation", req).getJSONObject("data");
        assertTrue(first.getString("userId").startsWith("YLT"));
        // The same token on the second call shows the person was registered once and then found.
        assertEquals(first.getString("token"), post("/api/v1/medicalConsortium/getPatientInformation", req).getJSONObject("data").getString("token"));
        assertEquals("王小明", jdbc.queryForObject("select username from medical_consortium where identitycard = ?", String.class, idNo));
        // Missing name and ID number are checked before the hospital code, so this request fails
        // on them, and an unknown hospital code fails on its own.
        assertEquals("姓名和证件号码不能为空", post("/api/v1/medicalConsortium/getPatientInformation", Map.of("hospitalCode", "H0001", "identitycard", "1")).getString("msg"));
        assertEquals("医院编码不存在", post("/api/v1/medicalConsortium/getPatientInformation", Map.of("hospitalCode", "X", "username", "a", "identitycard", "2")).getString("msg"));
    }

    @Test
    void wxSchemeWithTheConfiguredApp() {
        // WeChat's scheme of the configured app (its token from the app's id and secret) for the jump asked
        String token = get(STUB + "/wx/cgi-bin/token?grant_type=client_credential&appid={a}&secret={s}", appId, appSecret).getString("access_token");
        Map<String, Object> jump = Map.of("jump_wxa", Map.of("path", "pages/index/index", "query", "a=1"));
        // The scheme the stub issues directly for this jump is the expected answer.
        JSONObject scheme = post(STUB + "/wx/wxa/generatescheme?access_token={t}", jump, token);
        JSONObject answer = post("/api/v1/wx/getWxScheme", jump);
        // The server must return the same errcode and openlink for the same jump.
        assertEquals(scheme.getString("errcode"), answer.getString("errcode"), answer.toJSONString());
        assertEquals(scheme.getString("openlink"), answer.getString("openlink"));
    }
}
