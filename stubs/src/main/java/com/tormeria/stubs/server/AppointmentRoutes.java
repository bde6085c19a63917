// Part of the stand-in server (see StubServer): the HIS's appointment, registration and nucleic-acid paths.
package com.tormeria.stubs.server;

final class AppointmentRoutes {

    private AppointmentRoutes() {
    }

    static void register(StubServer server) {
    }
}
