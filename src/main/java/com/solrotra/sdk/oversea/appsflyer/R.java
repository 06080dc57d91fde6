package com.solrotra.sdk.oversea.appsflyer;

public final class R {
    private R() {}

}
