// Part of the stand-in server (see StubServer): the HIS's schedule, department, doctor and waiting-queue paths.
package com.tormeria.stubs.server;

final class ScheduleRoutes {

    private ScheduleRoutes() {
    }

    static void register(StubServer server) {
    }
}
