package com.solrotra.stub;

/** Endpoints of the loopback stand-in for this area; see StubServer. */
final class PayEndpoints {
    private PayEndpoints() {
    }

    static void register(StubServer server) {
    }
}
