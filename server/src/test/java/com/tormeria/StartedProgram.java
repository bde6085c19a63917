package com.tormeria;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.stubs.server.StubServer;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Every test runs against one started program (one Spring context, on server.port, as the stand-in
 * server's notices expect) and the stand-in server on stub.url's port, reached over HTTP.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public abstract class StartedProgram {

    /** The stand-in server's base URL. */
    protected static final String STUB = "http://127.0.0.1:" + StubServer.port();

    /** The stand-in user centre's token of user U0001 (stub-data/platform.json), sent on every request that sets none. */
    private static final ClientHttpRequestInterceptor USER_TOKEN = (request, body, execution) -> {
        request.getHeaders().putIfAbsent("token", List.of("token-U0001"));
        return execution.execute(request, body);
    };

    static {
        StubServer.start(StubServer.port());
    }

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    void sendUserToken(TestRestTemplate rest) {
        if (!rest.getRestTemplate().getInterceptors().contains(USER_TOKEN)) {
            rest.getRestTemplate().getInterceptors().add(USER_TOKEN);
        }
    }

    @Autowired
    protected JdbcTemplate jdbc;

    /** GET a route and parse its JSON answer. */
    protected JSONObject get(String url, Object... vars) {
        return JSONObject.parseObject(rest.getForObject(url, String.class, vars));
    }

    /** POST a JSON body to a route and parse its JSON answer. */
    protected JSONObject post(String url, Object body, Object... vars) {
        return JSONObject.parseObject(rest.postForObject(url, body, String.class, vars));
    }
}
