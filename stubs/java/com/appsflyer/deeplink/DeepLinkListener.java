package com.appsflyer.deeplink;

/**
 * Stand-in for AppsFlyer's DeepLinkListener: told the outcome of the deep-link lookup at start.
 */
public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
