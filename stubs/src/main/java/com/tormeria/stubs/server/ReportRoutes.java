// Part of the stand-in server (see StubServer): the HIS's report, invoice, drug, admission and registration-category
// paths (his-front), the PDF of the HIS front machine's invoices (the links of its invoice list, PaymentRoutes), SF
// express's MRDS open API with the waybill files it links, the medical consortium (YLT) and WeChat's API. Seed data:
// stub-data/report.json (the front machine's invoices: stub-data/payment.json).
package com.tormeria.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class ReportRoutes {

    private static final JSONObject DATA = StubData.load("report.json");
    /** The HIS front machine's invoices by card (PaymentRoutes' seed; no path changes them). */
    private static final JSONObject FRONT_INVOICES = StubData.load("payment.json").getJSONObject("invoices");
    /** Access tokens WeChat has issued, by token: the app id. */
    private static final Map<String, String> WX_TOKENS = new HashMap<>();
    /** Consortium users by ID number: {userId, token}. */
    private static final Map<String, JSONObject> YLT_USERS = new HashMap<>();

    private ReportRoutes() {
    }

    static void register(StubServer server) {
        server.on("/his-front/netReport/getReportLists", ReportRoutes::reportLists);
        server.on("/his-front/netReport/getJYReportLists", ex -> typedList(ex, "1"));
        server.on("/his-front/netReport/getJCReportLists", ex -> typedList(ex, "2"));
        server.on("/his-front/netReport/getJYReportFile", ex -> reportFile(ex, "1"));
        server.on("/his-front/netReport/getJCReportFile", ex -> reportFile(ex, "2"));
        server.on("/his-front/netReport/lisReportFile", ReportRoutes::lisReportFile);
        server.on("/his-front/netReport/queryElectronicInvoice", ReportRoutes::invoices);
        server.on("/his-front/netReport/queryElectronicInvoiceDetails", ReportRoutes::invoiceDetails);
        server.on("/his-front/drugInformation/queryDrugInfo", ReportRoutes::drugInfo);
        server.on("/his-front/inHospital/queryInHospInfo", ReportRoutes::inHospInfo);
        server.on("/his-front/schedule/queryRegistrationCategory", ReportRoutes::registrationCategories);
        server.on("/sf/api/open/api/v2/queryRoutes", ReportRoutes::sfRoutes);
        server.on("/sf/api/open/api/v2/printWaybills", ReportRoutes::sfWaybill);
        server.onPrefix("/sf/waybill/", ReportRoutes::sfWaybillFile);
        server.on("/hisfront/invoice/pdf", ReportRoutes::invoiceFile);
        server.on("/ylt/patient/thirdparty/create", ReportRoutes::yltCreate);
        server.on("/wx/cgi-bin/token", ReportRoutes::wxToken);
        server.on("/wx/wxa/generatescheme", ReportRoutes::wxScheme);
    }

    private static List<JSONObject> reports(String patientId, String reportType) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : DATA.getJSONArray("reports")) {
            JSONObject r = (JSONObject) o;
            if (r.getString("patientId").equals(patientId) && (reportType == null || reportType.isEmpty() || reportType.equals(r.getString("reportType")))) {
                list.add(report(r));
            }
        }
        return list;
    }

    private static JSONObject report(JSONObject r) {
        JSONObject item = new JSONObject(true);
        for (String key : new String[] {"reportNo", "reportName", "reportType", "reportTime", "deptName", "reportDoctorName", "clinicalDiagnosis", "tsCode", "tsName"}) {
            item.put(key, r.get(key));
        }
        item.put("reportDate", r.getString("date"));
        return item;
    }

    private static Object reportLists(StubExchange ex) {
        JSONObject req = ex.requestBody();
        JSONObject patient = StubData.patient(req.getString("cardNo"));
        if (patient == null) {
            return StubData.frontFail(ex, "未查询到患者信息");
        }
        JSONObject body = new JSONObject(true);
        body.put("patientID", patient.getString("patientId"));
        body.put("patientName", patient.getString("name"));
        body.put("patientNo", patient.getString("cardNo"));
        body.put("datas", reports(patient.getString("patientId"), req.getString("reportType")));
        return StubData.front(ex, body);
    }

    private static Object typedList(StubExchange ex, String reportType) {
        JSONObject req = ex.requestBody();
        JSONObject patient = StubData.patient(req.getString("patientId"));
        if (patient == null) {
            patient = StubData.patient(req.getString("cardNo"));
        }
        if (patient == null) {
            return StubData.frontFail(ex, "未查询到患者信息");
        }
        return StubData.front(ex, reports(patient.getString("patientId"), reportType));
    }

    private static JSONObject findReport(String reportNo, String reportType) {
        JSONObject r = StubData.find(DATA, "reports", "reportNo", reportNo);
        return r == null || (reportType != null && !reportType.equals(r.getString("reportType"))) ? null : r;
    }

    private static Object reportFile(StubExchange ex, String reportType) {
        JSONObject req = ex.requestBody();
        JSONObject r = findReport(req.getString("reportNo"), reportType);
        if (r == null || (req.getString("patientId") != null && !r.getString("patientId").equals(req.getString("patientId")))) {
            return StubData.frontFail(ex, "未查询到报告");
        }
        return StubData.front(ex, Base64.getEncoder().encodeToString(pdf(r)));
    }

    private static Object lisReportFile(StubExchange ex) {
        JSONObject r = findReport(ex.param("reportNo"), "1");
        if (r == null) {
            ex.status = 404;
            return "未查询到报告";
        }
        ex.contentType = "application/pdf";
        return pdf(r);
    }

    /** A one-page PDF naming the report. */
    private static byte[] pdf(JSONObject r) {
        return pdf("Report " + r.getString("reportNo") + " " + r.getString("patientId") + " " + r.getString("date"));
    }

    /** A one-page PDF with one line of (ASCII) text. */
    private static byte[] pdf(String line) {
        String text = "(" + line + ")";
        String stream = "BT /F1 12 Tf 50 750 Td " + text + " Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static boolean inRange(String date, String start, String end) {
        return (start == null || start.isEmpty() || date.compareTo(start.substring(0, Math.min(10, start.length()))) >= 0)
                && (end == null || end.isEmpty() || date.compareTo(end.substring(0, Math.min(10, end.length()))) <= 0);
    }

    private static Object invoices(StubExchange ex) {
        JSONObject req = ex.requestBody();
        JSONObject patient = StubData.patient(req.getString("patientId"));
        if (patient == null) {
            return StubData.frontFail(ex, "未查询到患者信息");
        }
        JSONArray items = new JSONArray();
        for (Object o : DATA.getJSONArray("invoices")) {
            JSONObject inv = (JSONObject) o;
            if (inv.getString("patientId").equals(patient.getString("patientId")) && inRange(inv.getString("date"), req.getString("startDate"), req.getString("endDate"))) {
                JSONObject item = new JSONObject(true);
                item.put("invoiceNo", inv.get("invoiceNo"));
                item.put("invoiceCode", inv.get("invoiceCode"));
                item.put("invoiceDate", inv.get("date"));
                item.put("amount", inv.get("amount"));
                item.put("payType", inv.get("payType"));
                items.add(item);
            }
        }
        JSONObject body = new JSONObject(true);
        body.put("patientId", patient.getString("patientId"));
        body.put("patientName", patient.getString("name"));
        body.put("items", items);
        return StubData.front(ex, body);
    }

    /** The PDF of a front machine's invoice: ?no=invoiceNo. */
    private static Object invoiceFile(StubExchange ex) {
        for (Object card : FRONT_INVOICES.values()) {
            for (Object o : (JSONArray) card) {
                JSONObject inv = (JSONObject) o;
                if (inv.getString("invoiceNo").equals(ex.param("no"))) {
                    ex.contentType = "application/pdf";
                    return pdf("Invoice " + inv.getString("invoiceNo") + " " + inv.getString("invoiceDate"));
                }
            }
        }
        ex.status = 404;
        return "未查询到发票";
    }

    private static Object invoiceDetails(StubExchange ex) {
        JSONObject inv = StubData.find(DATA, "invoices", "invoiceNo", ex.json().getString("invoiceNo"));
        JSONObject answer = new JSONObject(true);
        if (inv == null) {
            answer.put("code", "0");
            answer.put("message", "未查询到发票");
            return answer;
        }
        answer.put("code", "1");
        answer.put("message", "成功");
        answer.put("invoiceNo", inv.get("invoiceNo"));
        answer.put("invoiceCode", inv.get("invoiceCode"));
        answer.put("invoiceDate", inv.get("date"));
        answer.put("amount", inv.get("amount"));
        answer.put("payerName", StubData.patient(inv.getString("patientId")).getString("name"));
        answer.put("items", inv.get("items"));
        return answer;
    }

    private static Object drugInfo(StubExchange ex) {
        String name = ex.requestBody().getString("name");
        if (name == null || name.isEmpty()) {
            return StubData.frontFail(ex, "药品名称不能为空");
        }
        for (Object o : DATA.getJSONArray("drugs")) {
            JSONObject drug = (JSONObject) o;
            if (drug.getString("spellCode").startsWith(name.toUpperCase()) || drug.getString("drugName").contains(name)) {
                return StubData.front(ex, drug);
            }
        }
        return StubData.frontFail(ex, "未查询到药品信息");
    }

    /** A blank number is an error; an unknown one answers no body (no inpatient found). */
    private static Object inHospInfo(StubExchange ex) {
        String inHospNo = ex.requestBody().getString("cardNo");
        if (inHospNo == null || inHospNo.isEmpty()) {
            return StubData.frontFail(ex, "住院号不能为空");
        }
        JSONObject adm = StubData.find(DATA, "admissions", "inHospNo", inHospNo);
        if (adm == null) {
            return StubData.front(ex, null);
        }
        JSONObject body = new JSONObject(true);
        body.put("inHospNo", inHospNo);
        body.put("inHospState", adm.getString("inHospState"));
        body.put("patientName", StubData.patient(adm.getString("patientId")).getString("name"));
        body.put("deptName", adm.getString("deptName"));
        return StubData.front(ex, body);
    }

    private static Object registrationCategories(StubExchange ex) {
        JSONObject req = ex.requestBody();
        JSONArray all = DATA.getJSONArray("registrationCategories");
        int page = req.getIntValue("requestPage");
        int size = req.getIntValue("pageSize");
        if (page < 1 || size < 1) {
            return StubData.frontFail(ex, "分页参数错误");
        }
        JSONObject body = new JSONObject(true);
        body.put("total", all.size());
        body.put("items", all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
        return StubData.front(ex, body);
    }

    // SF express: the request is signed with sha512(body + secretKey + timestamp) in the header "sign".

    private static JSONObject sf(boolean success, String code, String message, Object result) {
        JSONObject answer = new JSONObject(true);
        answer.put("success", success);
        answer.put("code", code);
        answer.put("message", message);
        answer.put("result", result);
        return answer;
    }

    private static JSONObject sfCheck(StubExchange ex) throws Exception {
        JSONObject sf = DATA.getJSONObject("sf");
        byte[] digest = MessageDigest.getInstance("SHA-512").digest((ex.text() + sf.getString("secretKey") + ex.header("timestamp")).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        if (!sf.getString("hospitalCode").equals(ex.header("hospitalCode")) || !hex.toString().equals(ex.header("sign"))) {
            return sf(false, "A1002", "验签失败", null);
        }
        return null;
    }

    private static Object sfRoutes(StubExchange ex) throws Exception {
        JSONObject fail = sfCheck(ex);
        if (fail != null) {
            return fail;
        }
        JSONObject order = StubData.find(DATA.getJSONObject("sf"), "orders", "merchantOrderNo", ex.json().getString("trackingNumber"));
        if (order == null) {
            return sf(false, "A1001", "订单不存在", null);
        }
        JSONArray result = new JSONArray();
        for (Object o : order.getJSONArray("routes")) {
            JSONObject r = (JSONObject) o;
            JSONObject route = new JSONObject(true);
            route.put("mailno", order.getString("mailno"));
            route.put("acceptAddress", r.getString("acceptAddress"));
            route.put("acceptDate", r.getString("date"));
            route.put("acceptTime", r.getString("acceptTime"));
            route.put("acceptTotaltime", r.getString("date") + " " + r.getString("acceptTime"));
            route.put("remark", r.getString("remark"));
            route.put("opcode", r.getString("opcode"));
            result.add(route);
        }
        return sf(true, "0", "成功", result);
    }

    private static Object sfWaybill(StubExchange ex) throws Exception {
        JSONObject fail = sfCheck(ex);
        if (fail != null) {
            return fail;
        }
        JSONObject order = StubData.find(DATA.getJSONObject("sf"), "orders", "merchantOrderNo", ex.json().getString("merchantOrderNo"));
        if (order == null) {
            return sf(false, "A1001", "订单不存在", null);
        }
        JSONObject result = new JSONObject(true);
        result.put("url", "http://" + ex.header("Host") + "/sf/waybill/" + order.getString("mailno") + ".pdf?template=" + ex.json().getString("templateCode"));
        result.put("token", UUID.nameUUIDFromBytes(order.getString("mailno").getBytes(StandardCharsets.UTF_8)).toString());
        return sf(true, "0", "成功", result);
    }

    /** The waybill file that printWaybills links: /sf/waybill/<mailno>.pdf. */
    private static Object sfWaybillFile(StubExchange ex) {
        String mailno = ex.path.substring("/sf/waybill/".length()).replaceFirst("\\.pdf$", "");
        JSONObject order = StubData.find(DATA.getJSONObject("sf"), "orders", "mailno", mailno);
        if (order == null) {
            ex.status = 404;
            return "运单不存在";
        }
        ex.contentType = "application/pdf";
        return pdf("Waybill " + mailno + " " + order.getString("merchantOrderNo"));
    }

    private static Object yltCreate(StubExchange ex) {
        JSONObject answer = new JSONObject(true);
        if (!DATA.getJSONObject("ylt").getJSONArray("hospitals").contains(ex.param("hospitalCode"))) {
            answer.put("msg", "医院编码不存在");
            return answer;
        }
        String idNo = ex.param("identitycard");
        if (idNo == null || idNo.isEmpty() || ex.param("username") == null || ex.param("username").isEmpty()) {
            answer.put("msg", "姓名和证件号码不能为空");
            return answer;
        }
        JSONObject user = YLT_USERS.computeIfAbsent(idNo, k -> new JSONObject(true));
        user.putIfAbsent("userId", "YLT" + (10000 + YLT_USERS.size()));
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        answer.put("msg", "成功");
        answer.put("data", user);
        return answer;
    }

    private static JSONObject wxError(int code, String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("errcode", code);
        answer.put("errmsg", message);
        return answer;
    }

    private static Object wxToken(StubExchange ex) {
        if (!"client_credential".equals(ex.param("grant_type"))) {
            return wxError(40002, "invalid grant_type");
        }
        JSONObject app = StubData.find(DATA.getJSONObject("wechat"), "apps", "appid", ex.param("appid"));
        if (app == null) {
            return wxError(40013, "invalid appid");
        }
        if (!app.getString("secret").equals(ex.param("secret"))) {
            return wxError(40125, "invalid appsecret");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        // Tokens stay in this map for as long as the process runs and are never removed, so
        // wxScheme accepts each one no matter what expires_in says. WeChat, unlike this stub,
        // stops accepting a token once its expires_in seconds have passed.
        WX_TOKENS.put(token, ex.param("appid"));
        JSONObject answer = new JSONObject(true);
        answer.put("access_token", token);
        answer.put("expires_in", 7200);
        return answer;
    }

    private static Object wxScheme(StubExchange ex) {
        if (!WX_TOKENS.containsKey(ex.param("access_token"))) {
            return wxError(40001, "invalid credential, access_token is invalid or not latest");
        }
        JSONObject jump = ex.json().getJSONObject("jump_wxa");
        String path = jump == null ? null : jump.getString("path");
        // This stub rejects a path only when it starts with a slash and does not check that the
        // page exists in the mini program, which WeChat does before it answers 40165.
        if (path != null && path.startsWith("/")) {
            return wxError(40165, "invalid weapp pagepath");
        }
        JSONObject answer = wxError(0, "ok");
        answer.put("openlink", "weixin://dl/business/?t=" + Integer.toHexString((WX_TOKENS.get(ex.param("access_token")) + path + (jump == null ? null : jump.getString("query"))).hashCode()));
        return answer;
    }
}
