/*
 * Stand-in for AppsFlyer's DeepLinkResult: FOUND with the link the app was opened with, or
 * NOT_FOUND when it was opened without one.
 */
package com.appsflyer.deeplink;

/**
 * Has no getters, unlike AppsFlyer's class, which offers getStatus and getDeepLink.
 */
public class DeepLinkResult {

    public enum Status { FOUND, NOT_FOUND }

    private final Status status;
    private final String deepLink;

    public DeepLinkResult(Status status, String deepLink) {
        this.status = status;
        this.deepLink = deepLink;
    }

    @Override
    public String toString() {
        return "DeepLinkResult{status=" + status + ", deepLink=" + deepLink + "}";
    }
}
