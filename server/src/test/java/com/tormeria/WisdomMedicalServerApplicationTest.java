package com.tormeria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

/** The program starts against the local servers and a route answers over HTTP. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WisdomMedicalServerApplicationTest {

    @Autowired
    private TestRestTemplate rest;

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
