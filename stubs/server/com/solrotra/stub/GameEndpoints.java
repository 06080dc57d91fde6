package com.solrotra.stub;

/** Endpoints of the loopback stand-in for this area; see StubServer. */
final class GameEndpoints {
    private GameEndpoints() {
    }

    static void register(StubServer server) {
    }
}
