// Part of the stand-in server (see StubServer): the HIS's outpatient payment, inpatient deposit and bill paths.
package com.tormeria.stubs.server;

final class OutpatientRoutes {

    private OutpatientRoutes() {
    }

    static void register(StubServer server) {
    }
}
