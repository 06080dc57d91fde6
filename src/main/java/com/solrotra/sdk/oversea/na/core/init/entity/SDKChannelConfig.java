/*
 * Immutable set of per-channel switches: all five values are fixed once in the constructor and
 * afterwards only read through the getters, so a changed setting needs a new instance.
 */
package com.solrotra.sdk.oversea.na.core.init.entity;

/**
 * What the current channel allows, read from the SDK settings at init.
 */
public class SDKChannelConfig {

    private final String channelName;

    private final boolean onlyChannelLogin;

    private final boolean onlyChannelPay;

    private final boolean customWindow;

    private final boolean showRsFlowBall;

    /**
     * Arguments go in field order; the four booleans share one type, so two of them swapped at a
     * call site still compile.
     */
    public SDKChannelConfig(String channelName, boolean onlyChannelLogin, boolean onlyChannelPay,
                            boolean customWindow, boolean showRsFlowBall) {
        this.channelName = channelName;
        this.onlyChannelLogin = onlyChannelLogin;
        this.onlyChannelPay = onlyChannelPay;
        this.customWindow = customWindow;
        this.showRsFlowBall = showRsFlowBall;
    }

    public String getChannelName() {
        return channelName;
    }

    public boolean isOnlyChannelLogin() {
        return onlyChannelLogin;
    }

    public boolean isOnlyChannelPay() {
        return onlyChannelPay;
    }

    public boolean hasCustomWindow() {
        return customWindow;
    }

    public boolean isShowRsFlowBall() {
        return showRsFlowBall;
    }
}
