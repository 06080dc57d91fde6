package com.solrotra.stub;

/** Endpoints of the loopback stand-in for this area; see StubServer. */
final class CoreEndpoints {
    private CoreEndpoints() {
    }

    static void register(StubServer server) {
    }
}
