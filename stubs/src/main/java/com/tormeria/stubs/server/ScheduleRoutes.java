// Part of the stand-in server (see StubServer): the HIS's schedule, department, doctor and waiting-queue paths
// (HIS front /his-front, HIS API /his-api, HIS front machine /hisfront), the basic data service (/basic),
// and the OSS object store (oss.endpoint, path-style /<bucket>/<key>, bucket oss.bucketName).
package com.tormeria.stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class ScheduleRoutes {

    /** Waiting queue, inpatients with their doctor in charge, the basic service's doctor records. */
    static final JSONObject DATA = StubData.load("schedule.json");
    /** OSS objects by path (/bucket/key): bytes and content type. */
    private static final Map<String, byte[]> OBJECTS = new HashMap<>();
    private static final Map<String, String> TYPES = new HashMap<>();

    private ScheduleRoutes() {
    }

    static void register(StubServer server) {
        server.on("/his-front/schedule/getSchedule", ex -> StubData.front(ex, items(ex.requestBody())));
        server.on("/hisfront/getDocScheduleInfo", ex -> StubData.front(ex, items(ex.requestBody())));
        server.on("/hisfront/getSchedule", ex -> StubData.front(ex, items(ex.requestBody())));
        server.on("/hisfront/getDeptSchedule", ex -> StubData.front(ex, deptItems(ex.requestBody())));
        server.on("/his-front/schedule/getDoctorInfo", ScheduleRoutes::doctorInfo);
        server.on("/his-front/waiting/doctorsInCharge", ScheduleRoutes::doctorsInCharge);
        server.on("/his-front/waiting/supervisorPatientList", ScheduleRoutes::supervisorPatients);
        server.on("/his-api/waitingQueue/getWaitingQueue", ScheduleRoutes::waitingQueue);
        server.on("/basic/doctorInfo", ex -> basic(basicDoctor(ex.param("doctorId"))));
        server.on("/basic/doctorInfoList", ScheduleRoutes::basicDoctorList);
        server.on("/basic/synchronizeHisDept", ScheduleRoutes::synchronizeDept);
        server.onPrefix("/cdn2019/", ScheduleRoutes::oss);
    }

    /** The schedules of bgDate..edDate (one day when edDate is empty), of locCode and docCode when given. */
    private static JSONObject items(JSONObject body) {
        String from = day(body.getString("bgDate"));
        String to = body.getString("edDate") == null || body.getString("edDate").isEmpty() ? from : day(body.getString("edDate"));
        JSONArray items = new JSONArray();
        JSONObject hospital = StubData.HIS.getJSONObject("hospital");
        for (Object o : StubData.HIS.getJSONArray("schedules")) {
            JSONObject s = (JSONObject) o;
            String date = s.getString("date");
            if (from == null || date.compareTo(from) < 0 || date.compareTo(to) > 0
                    || !matches(body.getString("locCode"), s.getString("deptCode"))
                    || !matches(body.getString("docCode"), s.getString("docCode"))) {
                continue;
            }
            JSONObject doctor = StubData.find(StubData.HIS, "doctors", "docCode", s.getString("docCode"));
            JSONObject dept = StubData.find(StubData.HIS, "departments", "deptCode", s.getString("deptCode"));
            JSONArray slots = new JSONArray();
            int available = 0;
            for (Object t : s.getJSONArray("slots")) {
                JSONObject slot = (JSONObject) t;
                boolean free = !slot.getBooleanValue("taken");
                available += free ? 1 : 0;
                JSONObject arrange = new JSONObject(true);
                arrange.put("timeArrangeId", slot.getString("timeArrangeId"));
                arrange.put("startNo", slot.getInteger("no"));
                arrange.put("endNo", slot.getInteger("no"));
                arrange.put("startTime", slot.getString("startTime"));
                arrange.put("endTime", slot.getString("endTime"));
                arrange.put("availablNo", free ? "1" : "0");
                slots.add(arrange);
            }
            JSONObject item = new JSONObject(true);
            item.put("scheduleId", s.getString("scheduleId"));
            item.put("docCode", doctor.getString("docCode"));
            item.put("docName", doctor.getString("docName"));
            item.put("locCode", dept.getString("deptCode"));
            item.put("locName", dept.getString("deptName"));
            item.put("admLocation", dept.getString("address"));
            item.put("hospitalArea", hospital.getString("hospitalAreaName"));
            item.put("hospitalAreaCode", hospital.getString("hospitalAreaCode"));
            item.put("regTitleCode", doctor.getString("titleCode"));
            item.put("regTitleName", doctor.getString("titleName"));
            item.put("scheduleLevelCode", doctor.getString("titleCode"));
            item.put("scheduleLevelName", doctor.getString("titleName"));
            item.put("admDate", date);
            item.put("admTimeRange", s.getString("admTimeRange"));
            item.put("regFee", doctor.getString("regFee"));
            item.put("diagFee", doctor.getString("diagFee"));
            item.put("appStartNo", "1");
            item.put("isTimeArrange", 1);
            item.put("scheduleType", 1);
            item.put("scheduleStatus", available > 0 ? "1" : "0");
            item.put("locTypeCode", "1");
            item.put("locTypeName", "普通门诊");
            item.put("regTotal", s.getInteger("regTotal"));
            item.put("regAvailable", s.getIntValue("regAvailable") - (slots.size() - available));
            item.put("isAppend", "0");
            item.put("timeArrangeItems", slots);
            items.add(item);
        }
        JSONObject body2 = new JSONObject();
        body2.put("items", items);
        return body2;
    }

    /** The departments that have a schedule in bgDate..edDate. */
    private static JSONObject deptItems(JSONObject body) {
        JSONArray items = new JSONArray();
        for (Object o : items(body).getJSONArray("items")) {
            String code = ((JSONObject) o).getString("locCode");
            if (items.stream().noneMatch(d -> code.equals(((JSONObject) d).getString("deptCode")))) {
                JSONObject dept = StubData.find(StubData.HIS, "departments", "deptCode", code);
                JSONObject item = new JSONObject(true);
                item.put("deptCode", code);
                item.put("deptName", dept.getString("deptName"));
                item.put("deptAddress", dept.getString("address"));
                items.add(item);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("items", items);
        return answer;
    }

    private static String day(String date) {
        return date == null || date.length() < 10 ? null : date.substring(0, 10);
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    private static Object doctorInfo(StubExchange ex) {
        JSONObject doctor = StubData.find(StubData.HIS, "doctors", "docCode", ex.requestBody().getString("docCode"));
        if (doctor == null) {
            return StubData.frontFail(ex, "医生不存在");
        }
        JSONObject dept = StubData.find(StubData.HIS, "departments", "deptCode", doctor.getString("deptCode"));
        JSONObject info = new JSONObject(true);
        info.put("deptCode", dept.getString("deptCode"));
        info.put("deptName", dept.getString("deptName"));
        info.put("emplCode", doctor.getString("docCode"));
        info.put("emplName", doctor.getString("docName"));
        info.put("diagFee", doctor.getString("diagFee"));
        info.put("regFee", doctor.getString("regFee"));
        info.put("reglevlCode", doctor.getString("titleCode"));
        info.put("levlName", doctor.getString("titleName"));
        JSONArray body = new JSONArray();
        body.add(info);
        return StubData.front(ex, body);
    }

    /** The doctors of a ward (deptCode) who have inpatients in their charge. */
    private static Object doctorsInCharge(StubExchange ex) {
        String deptCode = ex.requestBody().getString("deptCode");
        JSONObject dept = StubData.find(StubData.HIS, "departments", "deptCode", deptCode);
        if (dept == null) {
            return StubData.frontFail(ex, "科室不存在");
        }
        JSONArray doctors = new JSONArray();
        for (Object o : DATA.getJSONArray("inpatients")) {
            JSONObject in = (JSONObject) o;
            JSONObject doctor = StubData.find(StubData.HIS, "doctors", "docCode", in.getString("docCode"));
            if (deptCode.equals(in.getString("deptCode")) && !doctors.contains(doctor)) {
                doctors.add(doctor);
            }
        }
        JSONArray list = new JSONArray();
        doctors.forEach(d -> {
            JSONObject item = new JSONObject(true);
            item.put("docCode", ((JSONObject) d).getString("docCode"));
            item.put("docName", ((JSONObject) d).getString("docName"));
            item.put("titleName", ((JSONObject) d).getString("titleName"));
            list.add(item);
        });
        JSONObject body = new JSONObject(true);
        body.put("deptCode", deptCode);
        body.put("deptName", dept.getString("deptName"));
        body.put("doctors", list);
        return StubData.front(ex, body);
    }

    /** The inpatients in the charge of a doctor (docCode). */
    private static Object supervisorPatients(StubExchange ex) {
        String docCode = ex.requestBody().getString("docCode");
        if (StubData.find(StubData.HIS, "doctors", "docCode", docCode) == null) {
            return StubData.frontFail(ex, "医生不存在");
        }
        JSONArray list = new JSONArray();
        for (Object o : DATA.getJSONArray("inpatients")) {
            JSONObject in = (JSONObject) o;
            JSONObject patient = StubData.find(StubData.HIS, "patients", "inHospNo", in.getString("inHospNo"));
            if (docCode.equals(in.getString("docCode")) && patient != null) {
                JSONObject item = new JSONObject(true);
                item.put("patientId", patient.getString("patientId"));
                item.put("patientName", patient.getString("name"));
                item.put("inHospNo", in.getString("inHospNo"));
                item.put("bedNo", in.getString("bedNo"));
                list.add(item);
            }
        }
        return StubData.front(ex, list);
    }

    /** The card's places in today's queues; waitingNum counts the patients still waiting before it. */
    private static Object waitingQueue(StubExchange ex) {
        JSONObject patient = StubData.patient(ex.requestBody().getString("cardNo"));
        if (patient == null) {
            return StubData.gatewayFail(ex, "未找到就诊卡");
        }
        JSONArray items = new JSONArray();
        JSONArray queue = DATA.getJSONArray("waiting");
        for (Object o : queue) {
            JSONObject w = (JSONObject) o;
            if (!patient.getString("cardNo").equals(w.getString("cardNo"))) {
                continue;
            }
            long before = queue.stream().map(JSONObject.class::cast)
                    .filter(q -> q.getString("scheduleId").equals(w.getString("scheduleId")) && "0".equals(q.getString("waitingStatus"))
                            && q.getIntValue("callSeqNo") < w.getIntValue("callSeqNo")).count();
            JSONObject s = StubData.find(StubData.HIS, "schedules", "scheduleId", w.getString("scheduleId"));
            JSONObject doctor = StubData.find(StubData.HIS, "doctors", "docCode", s.getString("docCode"));
            JSONObject item = new JSONObject(true);
            item.put("admId", w.getString("admId"));
            item.put("waitingNum", String.valueOf(before));
            item.put("admRange", s.getString("admTimeRange"));
            item.put("deptname", StubData.find(StubData.HIS, "departments", "deptCode", s.getString("deptCode")).getString("deptName"));
            item.put("patientName", patient.getString("name"));
            item.put("doctorName", doctor.getString("docName"));
            item.put("doctorTitle", doctor.getString("titleName"));
            item.put("callSeqNo", w.getString("callSeqNo"));
            item.put("waitingStatus", w.getString("waitingStatus"));
            items.add(item);
        }
        JSONObject data = new JSONObject();
        data.put("items", items);
        return StubData.gateway(ex, data);
    }

    /** A BaseResponse of the basic data service: code "1" with data, or code "0" when there is none. */
    private static JSONObject basic(Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", data == null ? "0" : "1");
        answer.put("msg", data == null ? "无数据" : "成功");
        answer.put("success", data != null);
        answer.put("data", data);
        return answer;
    }

    private static JSONObject basicDoctor(String id) {
        return StubData.find(DATA, "basicDoctors", "xId", id);
    }

    /** doctorIdList comes as "[1, 2]". */
    private static Object basicDoctorList(StubExchange ex) {
        JSONArray list = new JSONArray();
        for (String id : String.valueOf(ex.param("doctorIdList")).replaceAll("[\\[\\] ]", "").split(",")) {
            JSONObject doctor = basicDoctor(id);
            if (doctor != null) {
                list.add(doctor);
            }
        }
        return basic(list);
    }

    /** Keeps the HIS department in the cloud department list and answers its record. */
    private static Object synchronizeDept(StubExchange ex) {
        JSONObject req = ex.json();
        String code = req.getString("deptCode");
        if (code == null || code.isEmpty()) {
            return basic(null);
        }
        JSONArray depts = DATA.getJSONArray("cloudDepts") == null ? new JSONArray() : DATA.getJSONArray("cloudDepts");
        DATA.put("cloudDepts", depts);
        JSONObject dept = StubData.find(DATA, "cloudDepts", "deptCode", code);
        if (dept == null) {
            dept = new JSONObject(true);
            dept.put("deptId", depts.size() + 1);
            depts.add(dept);
        }
        dept.put("deptCode", code);
        dept.put("deptName", req.getString("deptName"));
        dept.put("organId", req.getInteger("organId"));
        return basic(dept);
    }

    /** OSS: PUT stores the object, GET answers it (404 when absent). */
    private static Object oss(StubExchange ex) {
        // This stub answers any method other than PUT as a GET, DELETE and HEAD included, and it
        // checks no request signature. OSS, by contrast, removes the object on DELETE and verifies
        // the Authorization header for buckets that are not public.
        if ("PUT".equals(ex.method)) {
            OBJECTS.put(ex.path, ex.body);
            TYPES.put(ex.path, ex.header("Content-Type"));
            return new byte[0];
        }
        byte[] object = OBJECTS.get(ex.path);
        if (object == null) {
            ex.status = 404;
            ex.contentType = "application/xml";
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message></Error>";
        }
        ex.contentType = TYPES.get(ex.path);
        return object;
    }
}
