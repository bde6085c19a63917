// Part of the stand-in server (see StubServer): ICBC, the medicare platform, WeChat pay, the Alipay gateway, the CD bank, insurance forwarding, the HIS card and invoice paths.
package com.tormeria.stubs.server;

final class PaymentRoutes {

    private PaymentRoutes() {
    }

    static void register(StubServer server) {
    }
}
