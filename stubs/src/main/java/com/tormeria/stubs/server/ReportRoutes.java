// Part of the stand-in server (see StubServer): the HIS's report, drug and admission paths, SF express, YLT and WeChat's API.
package com.tormeria.stubs.server;

final class ReportRoutes {

    private ReportRoutes() {
    }

    static void register(StubServer server) {
    }
}
