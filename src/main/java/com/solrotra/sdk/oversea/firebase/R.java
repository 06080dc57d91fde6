package com.solrotra.sdk.oversea.firebase;

public final class R {
    private R() {}
}
