package com.solrotra.stub;

/** Endpoints of the loopback stand-in for this area; see StubServer. */
final class UserEndpoints {
    private UserEndpoints() {
    }

    static void register(StubServer server) {
    }
}
