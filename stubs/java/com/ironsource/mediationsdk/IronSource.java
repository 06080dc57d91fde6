/*
 * Stand-in for IronSource's IronSource class: keeps the meta data it is given; the test suite it
 * would open is only logged, as there is no ad network here.
 */
package com.ironsource.mediationsdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class IronSource {

    private static final Map<String, String> metaData = new HashMap<>();

    public static synchronized void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void launchTestSuite(Context context) {
        Log.i("IronSource", "Test suite requested, meta data: " + metaData);
    }
}
