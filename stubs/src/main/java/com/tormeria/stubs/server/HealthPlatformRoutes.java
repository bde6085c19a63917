// Part of the stand-in server (see StubServer): the health-data platform (Baidu), the platform main service and the ID-card address lookup.
package com.tormeria.stubs.server;

final class HealthPlatformRoutes {

    private HealthPlatformRoutes() {
    }

    static void register(StubServer server) {
    }
}
