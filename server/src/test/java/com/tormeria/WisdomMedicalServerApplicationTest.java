/*
 * Starts one program through StartedProgram and checks it over HTTP in three ways: a route returns
 * the current time, a row the program writes has a create_time close to the database's own now(),
 * and a user route refuses a caller whose token header is empty or unknown while the health route
 * still answers. Every request goes through the shared TestRestTemplate, which adds user U0001's
 * token only when a test sets no token header itself.
 */
package com.tormeria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/** The program starts against the local servers, a route answers over HTTP (to a user's token), and it keeps the database's time. */
class WisdomMedicalServerApplicationTest extends StartedProgram {

    @Test
    void startsAndAnswersCurrentDate() {
        long before = System.currentTimeMillis();
        ResponseEntity<String> res = rest.getForEntity("/api/v1/base/getCurrentDate", String.class);
        assertEquals(200, res.getStatusCodeValue());
        JSONObject body = JSONObject.parseObject(res.getBody());
        assertEquals("1", body.getString("code"));
        long date = body.getDate("data").getTime();
        // The answer must fall within 1000 ms of the window around the call: with before =
        // 10_000_500, an answer of 10_000_000 still passes, since 10_000_000 >= 9_999_500.
        assertTrue(date >= before - 1000 && date <= System.currentTimeMillis() + 1000, res.getBody());
    }

    @Test
    void aTimeTheProgramWritesIsTheDatabasesTimeToo() {
        JSONObject dept = new JSONObject();
        // nanoTime keeps the code unique across runs on the same database, because queryForObject
        // below needs exactly one matching row.
        dept.put("deptCode", "TZ" + System.nanoTime());
        dept.put("deptName", "时区" + System.nanoTime());
        assertEquals("1", post("/hospitalDept/addDept", dept).getString("code"));
        Long skew = jdbc.queryForObject("select abs(timestampdiff(second, create_time, now())) from hospital_dept where dept_code = ?",
                Long.class, dept.getString("deptCode"));
        // A create_time written in a zone whole hours away from the database's zone would be at
        // least 3600 s off, so the 60 s limit only covers the time the insert and query take.
        assertTrue(skew < 60, "create_time is " + skew + " s away from the database's now()");
    }

    @Test
    void aUserRouteRefusesACallerWithoutAKnownTokenAndAHostsRouteNeedsNone() {
        for (String token : new String[] {"", "token-NONE"}) {
            HttpHeaders headers = new HttpHeaders();
            // The header is set in both rounds, so the shared interceptor's putIfAbsent does not
            // add user U0001's token.
            headers.set("token", token);
            assertEquals(401, rest.exchange("/api/v1/appoint/appointmentRefund?sysAppointmentId=A0", HttpMethod.GET,
                    new HttpEntity<>(headers), String.class).getStatusCodeValue(), token);
            ResponseEntity<String> health = rest.exchange("/api/v1/base/check_health", HttpMethod.GET, new HttpEntity<>(headers), String.class);
            // The health route must answer code 1 whatever the token is; each round passes its
            // token as the assertion message, so a failure shows which token caused it.
            assertEquals("1", JSONObject.parseObject(health.getBody()).getString("code"), token);
        }
    }
}
