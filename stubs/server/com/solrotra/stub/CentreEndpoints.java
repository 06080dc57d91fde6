package com.solrotra.stub;

/** Endpoints of the loopback stand-in for this area; see StubServer. */
final class CentreEndpoints {
    private CentreEndpoints() {
    }

    static void register(StubServer server) {
    }
}
