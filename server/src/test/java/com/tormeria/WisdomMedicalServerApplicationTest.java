package com.tormeria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;

/** The program starts against the local servers and a route answers over HTTP. */
class WisdomMedicalServerApplicationTest extends StartedProgram {

    @Test
    void startsAndAnswersCurrentDate() {
        long before = System.currentTimeMillis();
        ResponseEntity<String> res = rest.getForEntity("/api/v1/base/getCurrentDate", String.class);
        assertEquals(200, res.getStatusCodeValue());
        JSONObject body = JSONObject.parseObject(res.getBody());
        assertEquals("1", body.getString("code"));
        long date = body.getDate("data").getTime();
        assertTrue(date >= before - 1000 && date <= System.currentTimeMillis() + 1000, res.getBody());
    }
}
