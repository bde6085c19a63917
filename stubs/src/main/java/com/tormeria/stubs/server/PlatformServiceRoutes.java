// Part of the stand-in server (see StubServer): the payment platform (payUrl, refundUrl, settling and its notices), user centre, card centre, basic data and push services.
package com.tormeria.stubs.server;

final class PlatformServiceRoutes {

    private PlatformServiceRoutes() {
    }

    static void register(StubServer server) {
    }
}
