// Part of the stand-in server (see StubServer): one request and the status and type of its answer.
package com.tormeria.stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubExchange {

    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final byte[] body;
    private final HttpExchange http;
    /** The answer's status and Content-Type (by default from the answer's kind). */
    public int status = 200;
    public String contentType;

    StubExchange(HttpExchange http) {
        this.http = http;
        this.method = http.getRequestMethod();
        this.path = http.getRequestURI().getPath();
        this.query = parse(http.getRequestURI().getRawQuery());
        try {
            this.body = http.getRequestBody().readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object (empty when there is no body). */
    public JSONObject json() {
        String text = text().trim();
        return text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
    }

    /** The body of a JSON request's "body" member (FrontRequest / GatewayRequest), empty when absent. */
    public JSONObject requestBody() {
        JSONObject body = json().getJSONObject("body");
        return body == null ? new JSONObject() : body;
    }

    /** A parameter of the query string or of a form body. */
    public String param(String name) {
        String value = query.get(name);
        if (value == null && String.valueOf(header("Content-Type")).contains("form-urlencoded")) {
            value = parse(text()).get(name);
        }
        return value;
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
