/*
 * Tests platform main routes against a started program and a stub server: prescription push and
 * revoke, address lookup by ID card, and the background after-consultation push. It also tests the
 * request logging and trace id that apply to every route. Each test calls routes through the
 * inherited post, get or rest helpers. It then checks the reply's code or msg, what the stub
 * recorded through StandInState, or captured console output.
 */
package com.tormeria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.stubs.server.StandInState;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;

/** The platform main service's jobs, and what the aspect and the interceptor add to every route. */
@ExtendWith(OutputCaptureExtension.class)
class PlatformMainJobsTest extends StartedProgram {

    private static final String P = "/api/platformMain/";
    /**
     * A base-36 nanoTime suffix, so this run's prescription numbers, message contents and trace
     * ids differ from values already recorded.
     */
    private final String u = Long.toString(System.nanoTime(), 36);

    @Test
    void prescriptionIsPushedAndRevokedAtThePlatform() {
        Map<String, Object> rx = Map.of("presNo", "RX" + u, "channelId", "C1", "patientIDCard", "110101199001011234", "patientName", "张三",
                "drugData", List.of(Map.of("drugName", "阿莫西林胶囊")));
        assertEquals("1", post(P + "v1/platformPushMain", rx).getString("code"));
        // Reads what the stub platform received, so the forwarded body is checked, not only the
        // reply code.
        JSONObject pushed = StandInState.prescription("RX" + u);
        assertEquals("C1/110101199001011234/张三", pushed.getString("channelId") + "/" + pushed.getString("patientIDCard") + "/" + pushed.getString("patientName"));
        assertEquals("阿莫西林胶囊", pushed.getJSONArray("drugData").getJSONObject(0).getString("drugName"));
        assertEquals("1", post(P + "v1/platformRevokeMain", Map.of("presNo", "RX" + u)).getString("code"));
        assertTrue(StandInState.prescription("RX" + u).getBooleanValue("revoked"));
        // the platform's refusal is the route's error; a prescription without its number is not taken
        assertEquals("处方不存在或已撤销: RX" + u, post(P + "v1/platformRevokeMain", Map.of("presNo", "RX" + u)).getString("msg"));
        // Uses rest directly to read the HTTP status, because a body without presNo is rejected
        // with 400 rather than answered with a code.
        assertEquals(400, rest.postForEntity(P + "v1/platformPushMain", Map.of("channelId", "C1", "patientIDCard", "1"), String.class).getStatusCodeValue());
    }

    @Test
    void idCardAddressPrefersTheNewAddressElseTheDefault() {
        assertEquals("北京市/北京市/东城区", address("110103199001011234"));
        assertEquals("湖北省/武汉市/洪山区", address("420111199001011234"));
        // This card's first six digits match no region, so the route answers with the default
        // address.
        assertEquals("河南省/洛阳市/西工区", address("999999199001011234"));
    }

    private String address(String idCard) {
        JSONObject data = get(P + "getAdressByIdCard?idCard=" + idCard).getJSONObject("data");
        return data.getString("provinceName") + "/" + data.getString("cityName") + "/" + data.getString("cityAreaName");
    }

    @Test
    void afterConsultationIsPushedToTheUsersAppletInTheBackground(CapturedOutput output) throws InterruptedException {
        Map<String, Object> vo = Map.of("userId", "U0001", "patientName", "张三", "deptName", "内科", "docName", "王", "content", "按时服药" + u);
        assertEquals("1", post(P + "v1/pushAfterConsultation", vo).getString("code"));
        String sent = "";
        // The push happens after the route replies, so this polls the stub's sent log for
        // recipient oStub-U0001 up to 50 times at 200 ms, about 10 seconds.
        for (int i = 0; i < 50 && !sent.contains("按时服药" + u); i++) {
            Thread.sleep(200);
            sent = rest.getForObject(STUB + "/stub/push/sent?to=oStub-U0001", String.class);
        }
        assertTrue(sent.contains("\"templateCode\":\"after_consultation\""), sent);
        // An unknown user still gets code 1 because the reply comes before the push; the failure
        // shows only as a log line, polled for below.
        assertEquals("1", post(P + "v1/pushAfterConsultation", Map.of("userId", "X" + u, "content", "c")).getString("code"));
        for (int i = 0; i < 50 && !output.getOut().contains("构建模板信息为null，推送失败"); i++) {
            Thread.sleep(200);
        }
        assertTrue(output.getOut().contains("构建模板信息为null，推送失败"));
    }

    @Test
    void logAspectLogsEachRequestAndAnswer(CapturedOutput output) {
        get(P + "getAdressByIdCard?idCard=420111199001011234");
        // The aspect logs the HTTP method and the raw query string.
        assertTrue(output.getOut().contains("请求类型:GET,请求参数:idCard=420111199001011234"));
        assertTrue(output.getOut().contains("请求结束的返回值:{\"code\":\"1\""));
    }

    /** The 012 services send the request's trace_id (or a new one) to the HIS as the transaction id. */
    @Test
    void interceptorPutsTheTraceIdWhereThe012ServicesReadIt(CapturedOutput output) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("trace_id", "T" + u);
        // Only the logged transactionId is checked; the booking's own result is ignored.
        rest.postForObject("/api/v1/appoint/appointmentCreateOrder", new HttpEntity<>(Map.of("hospitalAreaCode", "A01", "hospitalCode", "H0001",
                "hospitalId", "H0001", "scheduleHisId", "NONE" + u, "deptCode", "D01", "regTitleCode", "T1", "admDate", "2000-01-01",
                "idNo", "110101199001011234"), headers), String.class);
        assertTrue(output.getOut().contains("\"transactionId\":\"T" + u + "\""));
    }
}
