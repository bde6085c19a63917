package com.tormeria.stubs.server;

import com.alibaba.fastjson.JSONObject;

/** Test code that reaches the in-process stand-ins' state: what an outside party does or holds there. */
public final class StandInState {

    private StandInState() {
    }

    /** The payer pays the HIS's nucleic-acid order (of /his-api/pay/payment); the HIS keeps it unpaid until then. */
    public static void payNucleicAcid(String orderId) {
        synchronized (StubServer.class) {
            AppointmentRoutes.nucleicAcidOrder(orderId).put("state", "已支付");
        }
    }

    /** The prescription as the platform main service took it (null if it took none). */
    public static JSONObject prescription(String presNo) {
        synchronized (StubServer.class) {
            return HealthPlatformRoutes.prescription(presNo);
        }
    }
}
