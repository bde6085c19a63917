// Part of the stand-in server (see StubServer): the health-data platform (Baidu: projprops.baiduProUrl and
// baidu.url under /baidu/, the access token, the subscription messages at projprops.messageSend), the
// platform main service (prescription push and revoke, platformMainUrl) and the ID-card address lookup
// (idCardQueryUrl). Apps, consulting doctors and region codes come from stub-data/health.json, doctors
// and departments from the HIS data; issued tokens, messages, pushed orders and prescriptions are kept.
package com.tormeria.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class HealthPlatformRoutes {

    private static final JSONObject DATA = StubData.load("health.json");
    private static final Set<String> TOKENS = new HashSet<>();
    private static final List<JSONObject> MESSAGES = new ArrayList<>();
    private static final List<Object> ORDERS = new ArrayList<>();
    /** Prescriptions pushed to the platform main service by presNo, as pushed; a revoked one is marked "revoked". */
    private static final Map<String, JSONObject> PRESCRIPTIONS = new HashMap<>();

    private HealthPlatformRoutes() {
    }

    static void register(StubServer server) {
        server.on("/baidu/rum/open/zbDepartList", ex -> {
            if (app("appKey", ex.param("appKey")) == null) {
                return fail("appKey无效");
            }
            if (!StubData.HIS.getJSONObject("hospital").getString("organCode").equals(ex.param("hosCode"))) {
                return fail("医院不存在: " + ex.param("hosCode"));
            }
            String host = "http://" + ex.header("Host") + "/baidu/";
            JSONArray list = new JSONArray();
            for (Object d : StubData.HIS.getJSONArray("departments")) {
                String code = ((JSONObject) d).getString("deptCode");
                JSONObject dept = new JSONObject();
                dept.put("icon", host + "icon/" + code + ".png");
                dept.put("departName", ((JSONObject) d).getString("deptName"));
                dept.put("xcxPath", "pages/dept/index?deptCode=" + code);
                dept.put("path", host + "dept?deptCode=" + code);
                dept.put("doctorListUrl", host + "doctorList?deptCode=" + code);
                list.add(dept);
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            return ok(data);
        });
        server.on("/baidu/wwwhos/server/v1/openapi/patient_msg_count", ex -> {
            if (app("appCode", ex.param("app_code")) == null) {
                return fail("app_code无效");
            }
            String openid = ex.param("openid");
            JSONObject data = new JSONObject();
            data.put("msg_count", messages(openid));
            return ok(data);
        });
        server.on("/baidu/rum/open/zbGuideRedPoint", ex -> {
            JSONObject request = ex.json();
            if (app("appKey", request.getString("appKey")) == null || blank(request.getString("openId"))) {
                return fail("appKey或openId无效");
            }
            JSONObject data = new JSONObject();
            data.put("redPoint", messages(request.getString("openId")) > 0);
            return ok(data);
        });
        server.on("/baidu/wwwhos/mis/v1/get_doc_consult_url", ex -> {
            JSONObject request = ex.json();
            JSONObject doctor = doctor(request.getString("hospital_doctor_id"));
            if (app("appKey", request.getString("appkey")) == null || doctor == null) {
                return fail("appkey或医生无效");
            }
            boolean consult = consultDoctor(doctor) != null;
            JSONObject data = new JSONObject();
            data.put("hasConsult", consult ? "1" : "0");
            data.put("consultUrl", consult ? "http://" + ex.header("Host") + "/baidu/consult?doctorId=" + doctor.getString("docCode") : null);
            data.put("xcxAppKey", request.getString("appkey"));
            data.put("xcxPath", consult ? "pages/consult/index?doctorId=" + doctor.getString("docCode") : null);
            return ok(data);
        });
        server.on("/baidu/wwwhos/server/v1/openapi/package", ex -> {
            JSONObject request = ex.json();
            JSONObject doctor = doctor(request.getString("doc_id"));
            if (app("appCode", request.getString("app_code")) == null || doctor == null) {
                return fail("app_code或医生无效");
            }
            JSONObject consult = consultDoctor(doctor);
            JSONObject info = consult == null ? null : consult.getJSONObject("package");
            JSONObject data = new JSONObject();
            data.put("has_package", info == null ? "0" : "1");
            data.put("package_info", info);
            return ok(data);
        });
        server.on("/baidu/wwwhos/mis/v1/doctor_list_url", ex -> {
            JSONObject request = ex.json();
            JSONObject doctor = doctor(request.getString("hospital_doctor_id"));
            if (app("appKey", request.getString("appkey")) == null || doctor == null) {
                return fail("appkey或医生无效");
            }
            String dept = doctor.getString("deptCode");
            JSONObject data = new JSONObject();
            data.put("hasOther", StubData.HIS.getJSONArray("doctors").stream()
                    .anyMatch(d -> dept.equals(((JSONObject) d).getString("deptCode")) && d != doctor) ? "1" : "0");
            data.put("doctorListUrl", "http://" + ex.header("Host") + "/baidu/doctorList?deptCode=" + dept);
            return ok(data);
        });
        server.on("/baidu/wwwhos/server/v1/openapi/push_order_info", ex -> {
            // the body is the orderInfoList string, itself sent as a JSON string
            Object body = JSON.parse(ex.text());
            Object orders = body instanceof String ? JSON.parse((String) body) : body;
            if (!(orders instanceof JSONArray) || ((JSONArray) orders).isEmpty()) {
                return fail("orderInfoList无效");
            }
            ORDERS.addAll((JSONArray) orders);
            JSONObject data = new JSONObject();
            data.put("count", ((JSONArray) orders).size());
            return ok(data);
        });
        server.on("/baidu/accessToken", ex -> {
            JSONObject answer = new JSONObject();
            if (app("appCode", ex.param("appCode")) == null) {
                answer.put("code", "0");
                answer.put("msg", "appCode不存在");
                return answer;
            }
            String token = "bd-" + ex.param("appCode") + "-" + (TOKENS.size() + 1);
            TOKENS.add(token);
            answer.put("code", "1");
            answer.put("data", token);
            return answer;
        });
        server.on("/sf/messageSend", ex -> {
            if (!TOKENS.contains(ex.param("access_token"))) {
                return fail("access_token无效");
            }
            if (blank(ex.param("template_id")) || blank(ex.param("touser_openId"))) {
                return fail("template_id和touser_openId不能为空");
            }
            JSONObject message = new JSONObject();
            for (String name : new String[] {"template_id", "touser_openId", "subscribe_id", "data", "page"}) {
                message.put(name, ex.param(name));
            }
            MESSAGES.add(message);
            JSONObject data = new JSONObject();
            data.put("msg_key", "msg-" + MESSAGES.size());
            return ok(data);
        });
        server.on("/ihos/prescription/api/platformMain/v1/platformPushMain", ex -> {
            String presNo = ex.json().getString("presNo");
            if (PRESCRIPTIONS.containsKey(presNo) && !PRESCRIPTIONS.get(presNo).getBooleanValue("revoked")) {
                return platform("0", "处方已推送: " + presNo);
            }
            PRESCRIPTIONS.put(presNo, ex.json());
            return platform("1", "成功");
        });
        server.on("/ihos/prescription/api/platformMain/v1/platformRevokeMain", ex -> {
            String presNo = ex.json().getString("presNo");
            if (!PRESCRIPTIONS.containsKey(presNo) || PRESCRIPTIONS.get(presNo).getBooleanValue("revoked")) {
                return platform("0", "处方不存在或已撤销: " + presNo);
            }
            PRESCRIPTIONS.get(presNo).put("revoked", true);
            return platform("1", "成功");
        });
        server.on("/haoshudi/api/id/query", ex -> {
            String id = String.valueOf(ex.param("userid"));
            JSONObject answer = new JSONObject();
            JSONObject region = id.length() == 18 ? StubData.find(DATA, "regions", "code", id.substring(0, 6)) : null;
            if (region == null) {
                answer.put("code", 10001);
                answer.put("msg", "身份证号无效");
                return answer;
            }
            JSONObject data = new JSONObject();
            data.put("address", region.getString("address"));
            data.put("newAddress", region.getJSONArray("newAddress"));
            answer.put("code", 10000);
            answer.put("data", data);
            return answer;
        });
    }

    private static JSONObject app(String field, String value) {
        return StubData.find(DATA, "apps", field, value);
    }

    private static JSONObject doctor(String docCode) {
        return StubData.find(StubData.HIS, "doctors", "docCode", docCode);
    }

    private static JSONObject consultDoctor(JSONObject doctor) {
        return StubData.find(DATA, "consultDoctors", "docCode", doctor.getString("docCode"));
    }

    private static long messages(String openid) {
        return MESSAGES.stream().filter(m -> m.getString("touser_openId").equals(openid)).count();
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static JSONObject ok(Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("errno", 0);
        answer.put("errmsg", "success");
        answer.put("msg", "success");
        answer.put("data", data);
        return answer;
    }

    private static JSONObject fail(String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("errno", 1);
        answer.put("errmsg", message);
        answer.put("msg", message);
        return answer;
    }

    /** The prescription as pushed to the platform main service (null if none was). */
    static JSONObject prescription(String presNo) {
        return PRESCRIPTIONS.get(presNo);
    }

    private static JSONObject platform(String code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }
}
