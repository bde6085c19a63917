// Stand-in server for every outside host the program calls over HTTP (HIS, payment, user centre, card,
// push, basic data, SF, OSS, WeChat, Alipay, ICBC, medicare, Baidu and the others): one process on
// this machine. Each *Routes class of this package registers the paths of one group of hosts.
package com.tormeria.stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;

/** Starts with {@code java ... com.tormeria.stubs.server.StubServer [port]}; the port defaults to STUB_PORT or 18080. */
public final class StubServer {

    /** A path's answer: a byte[] is sent as is, a String as text, anything else as JSON. */
    @FunctionalInterface
    public interface Route {
        Object answer(StubExchange exchange) throws Exception;
    }

    /** An answer worked out after the server's lock is let go, e.g. one that posts a notice to the program and waits for its reply. */
    @FunctionalInterface
    public interface Unlocked {
        Object answer() throws Exception;
    }

    private static final List<Consumer<StubServer>> AREAS = List.of(
            PlatformServiceRoutes::register, AppointmentRoutes::register, ScheduleRoutes::register,
            OutpatientRoutes::register, PaymentRoutes::register, ReportRoutes::register, HealthPlatformRoutes::register);

    private static HttpServer running;

    private final Map<String, Route> exact = new LinkedHashMap<>();
    private final Map<String, Route> prefixes = new LinkedHashMap<>();

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : port());
    }

    /** The port that the settings' stub.url names. */
    public static int port() {
        return Integer.parseInt(System.getenv().getOrDefault("STUB_PORT", "18080"));
    }

    /** Starts the server once per process; later calls do nothing. */
    public static synchronized void start(int port) {
        if (running != null) {
            return;
        }
        StubServer routes = new StubServer();
        AREAS.forEach(area -> area.accept(routes));
        try {
            running = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on " + port, e);
        }
        running.setExecutor(Executors.newFixedThreadPool(16));
        running.createContext("/", http -> {
            StubExchange exchange = new StubExchange(http);
            byte[] out;
            try {
                Object answer;
                synchronized (StubServer.class) {
                    answer = routes.find(exchange.path).answer(exchange);
                }
                if (answer instanceof Unlocked) {
                    answer = ((Unlocked) answer).answer();
                }
                out = answer instanceof byte[] ? (byte[]) answer
                        : (answer instanceof String ? (String) answer : JSON.toJSONString(answer)).getBytes(StandardCharsets.UTF_8);
                if (exchange.contentType == null) {
                    exchange.contentType = answer instanceof String ? "text/plain;charset=UTF-8" : "application/json;charset=UTF-8";
                }
            } catch (Exception e) {
                e.printStackTrace();
                exchange.status = 500;
                exchange.contentType = "text/plain;charset=UTF-8";
                out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            System.out.println("stub " + exchange.method + " " + http.getRequestURI() + " -> " + exchange.status);
            http.getResponseHeaders().set("Content-Type", exchange.contentType);
            http.sendResponseHeaders(exchange.status, out.length == 0 ? -1 : out.length);
            try (OutputStream body = http.getResponseBody()) {
                body.write(out);
            }
        });
        running.start();
        System.out.println("stand-in server on 127.0.0.1:" + port);
    }

    /** Answers requests to exactly this path (any method). */
    public void on(String path, Route route) {
        exact.put(path, route);
    }

    /** Answers requests to every path that starts with this prefix (the longest prefix wins). */
    public void onPrefix(String prefix, Route route) {
        prefixes.put(prefix, route);
    }

    private Route find(String path) {
        Route route = exact.get(path);
        if (route != null) {
            return route;
        }
        return prefixes.entrySet().stream().filter(e -> path.startsWith(e.getKey()))
                .max(Comparator.comparingInt(e -> e.getKey().length())).map(Map.Entry::getValue)
                .orElse(exchange -> {
                    exchange.status = 404;
                    return "no stand-in for " + path;
                });
    }
}
