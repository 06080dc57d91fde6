package com.solrotra.sdk.oversea.google;

public final class R {
    private R() {}
}
