// Part of the stand-in server (see StubServer): the seed data files (stub-data/*.json) and the
// answer shapes of the HIS front machine (FrontResponse) and HIS API service (GatewayResponse).
package com.tormeria.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

public final class StubData {

    /** The HIS's shared state: hospital area, departments, doctors, schedules, patients with cards. */
    public static final JSONObject HIS = load("his.json");

    private StubData() {
    }

    /** Reads stub-data/NAME from the classpath; a member "dayOffset" of an object becomes "date" (yyyy-MM-dd, from today). */
    public static JSONObject load(String name) {
        try (InputStream in = StubData.class.getResourceAsStream("/stub-data/" + name)) {
            JSONObject data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            dates(data);
            return data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void dates(Object node) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (object.containsKey("dayOffset")) {
                object.put("date", LocalDate.now().plusDays(object.getIntValue("dayOffset")).toString());
            }
            object.values().forEach(StubData::dates);
        } else if (node instanceof JSONArray) {
            ((JSONArray) node).forEach(StubData::dates);
        }
    }

    /** The first object of the array HIS[list] whose field equals value, or null. */
    public static JSONObject find(JSONObject data, String list, String field, Object value) {
        if (value == null) {
            return null;
        }
        for (Object item : data.getJSONArray(list)) {
            JSONObject object = (JSONObject) item;
            if (String.valueOf(value).equals(object.getString(field))) {
                return object;
            }
        }
        return null;
    }

    /** The patient whose card number (or patient id) is given, or null. */
    public static JSONObject patient(String cardNoOrPatientId) {
        JSONObject p = find(HIS, "patients", "cardNo", cardNoOrPatientId);
        return p != null ? p : find(HIS, "patients", "patientId", cardNoOrPatientId);
    }

    /** A FrontResponse success: code "1", the request's transactionId echoed. */
    public static JSONObject front(StubExchange request, Object body) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", "1");
        answer.put("errCode", "0");
        answer.put("message", "成功");
        answer.put("transactionId", request.json().getString("transactionId"));
        answer.put("body", body);
        return answer;
    }

    /** A FrontResponse failure: code "0" with the message. */
    public static JSONObject frontFail(StubExchange request, String message) {
        JSONObject answer = front(request, null);
        answer.put("code", "0");
        answer.put("errCode", "1");
        answer.put("message", message);
        return answer;
    }

    /** A GatewayResponse (BaseResponse) success: code "1", data. */
    public static JSONObject gateway(StubExchange request, Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", "1");
        answer.put("msg", "成功");
        answer.put("transactionId", request.json().getString("transactionId"));
        answer.put("data", data);
        return answer;
    }

    /** A GatewayResponse (BaseResponse) failure: code "0" with the message. */
    public static JSONObject gatewayFail(StubExchange request, String message) {
        JSONObject answer = gateway(request, null);
        answer.put("code", "0");
        answer.put("msg", message);
        return answer;
    }
}
