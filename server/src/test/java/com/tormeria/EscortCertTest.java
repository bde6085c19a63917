/*
 * Drives the escort-certificate endpoints over HTTP against a started program and checks both the
 * JSON answers and the escort_cert table. The apply helper posts an application and confirms the
 * stored row belongs to the given user. The operate helper posts an audit decision with a fixed
 * operator and remark, and returns the data object, which is null when the server answers without
 * data. Each test makes its own user from System.nanoTime, so rows from earlier runs or other
 * tests do not change the counts it checks; the admission test instead deletes the Z0001 rows
 * first.
 */
package com.tormeria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Escort certificates: the admission check, applications, the admin list and review, the valid certificates. */
class EscortCertTest extends StartedProgram {

    private static final String E = "/api/v1/escortCert/";

    /**
     * Returns the order id from the data field. queryForObject throws unless exactly one row has
     * that order id, so this also proves the id is stored once and under this user.
     */
    private String apply(String inHospNo, String userId) {
        String orderId = post(E + "applyEscortCert", Map.of("inHospNo", inHospNo, "userId", userId)).getString("data");
        assertEquals(userId, jdbc.queryForObject("select user_id from escort_cert where order_id = ?", String.class, orderId));
        return orderId;
    }

    /**
     * The remark is always the same text, so a refusal can be compared back against it. A null
     * return is how the admin test recognises a transition the server refused.
     */
    private JSONObject operate(String orderId, String auditType) {
        return post(E + "operateOrder", Map.of("orderId", orderId, "auditType", auditType, "operator", "admin", "remark", "不符合")).getJSONObject("data");
    }

    @Test
    void admissionCheckBeforeAndAfterIssue() {
        // Clears earlier Z0001 applications so the first check sees no issued certificate. A
        // certificate approved by another test would likely make that first check answer 99 rather
        // than 100.
        jdbc.update("delete from escort_cert where in_hosp_no = 'Z0001'");
        JSONObject info = get(E + "getInHospInfo?inHospNo=Z0001").getJSONObject("data");
        assertEquals(100, info.getIntValue("msgStatus"));
        assertEquals("王小明", info.getJSONObject("inHospinfo").getString("patientName"));
        // A pending application alone leaves the answer at 100. Only after the audit with type 1
        // moves the order to state 12 does the same admission number answer 99.
        String orderId = apply("Z0001", "U" + System.nanoTime());
        assertEquals(100, get(E + "getInHospInfo?inHospNo=Z0001").getJSONObject("data").getIntValue("msgStatus"));
        assertEquals(12, operate(orderId, "1").getIntValue("state"));
        assertEquals(99, get(E + "getInHospInfo?inHospNo=Z0001").getJSONObject("data").getIntValue("msgStatus"));
        // Z9999 answers 98. An empty admission number is answered with HTTP 500 instead of JSON,
        // so it is requested through rest directly and its status code is read.
        assertEquals(98, get(E + "getInHospInfo?inHospNo=Z9999").getJSONObject("data").getIntValue("msgStatus"));
        assertEquals(500, rest.getForEntity(E + "getInHospInfo?inHospNo=", String.class).getStatusCodeValue());
    }

    @Test
    void applicationsAndValidCertificates() {
        String user = "U" + System.nanoTime();
        // Three orders for one fresh user: two on Z0001 and one on Z0002. The fresh user id is
        // what makes the list count of 3 exact.
        String inHosp = apply("Z0001", user);
        String discharged = apply("Z0002", user);
        String refused = apply("Z0001", user);
        assertEquals("住院号不能为空", post(E + "applyEscortCert", Map.of("inHospNo", "", "userId", user)).getString("msg"));
        assertEquals("用户id不能为空", post(E + "applyEscortCert", Map.of("inHospNo", "Z0001")).getString("msg"));
        JSONArray mine = get(E + "getApplyOrderList?userId=" + user).getJSONArray("data");
        assertEquals(3, mine.size());
        // Before any audit, the first listed order is in state 11 and no certificate is valid yet.
        assertEquals(11, mine.getJSONObject(0).getIntValue("state"));
        assertEquals(0, get(E + "getEscortCert?userId=" + user).getJSONArray("data").size());
        // Approves two orders and refuses the third. The refusal moves that order to 13 and keeps
        // the remark that operate sent.
        operate(inHosp, "1");
        operate(discharged, "1");
        JSONObject refusal = operate(refused, "2");
        assertEquals(13, refusal.getIntValue("state"));
        assertEquals("不符合", refusal.getString("remark"));
        // the discharged patient's certificate fails on the HIS check
        JSONArray valid = get(E + "getEscortCert?userId=" + user).getJSONArray("data");
        // Only the Z0001 certificate is listed. After the listing, the approved Z0002 order reads
        // state 14 with the automatic remark.
        assertEquals(1, valid.size());
        assertEquals(inHosp, valid.getJSONObject(0).getString("orderId"));
        JSONObject failed = get(E + "getApplyOrderDetail?orderId=" + discharged).getJSONObject("data");
        assertEquals(14, failed.getIntValue("state"));
        assertEquals("自动失效", failed.getString("remark"));
    }

    @Test
    void adminListAndAllowedTransitions() {
        String user = "U" + System.nanoTime();
        String first = apply("Z0001", user);
        String second = apply("Z0001", user);
        // With pageSize 1 the content holds one order. This test has just added two pending
        // orders, so totalPages is at least 2 and toAuditCount at least 1. The bounds are loose
        // because rows from other tests share the table.
        JSONObject page = get(E + "getManageOrderList?pageNum=1&pageSize=1").getJSONObject("data");
        assertEquals(1, page.getJSONArray("content").size());
        assertTrue(page.getIntValue("totalPages") >= 2 && page.getIntValue("toAuditCount") >= 1, page.toString());
        // Transitions traced on one order: type 3 while pending gives null, type 1 moves it to 12,
        // type 2 once approved gives null, and type 3 once approved moves it to 14. An unknown id
        // gives null. The second order still reads 11, so each call changed only its own order.
        assertNull(operate(first, "3"));
        assertEquals(12, operate(first, "1").getIntValue("state"));
        assertNull(operate(first, "2"));
        assertEquals(14, operate(first, "3").getIntValue("state"));
        assertNull(operate("NONE", "1"));
        assertEquals(11, get(E + "getApplyOrderDetail?orderId=" + second).getJSONObject("data").getIntValue("state"));
    }
}
