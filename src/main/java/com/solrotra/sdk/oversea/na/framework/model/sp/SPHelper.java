/*
 * Thin wrapper around one private SharedPreferences file chosen by name; every read and write goes
 * to that file only.
 */
package com.solrotra.sdk.oversea.na.framework.model.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text values in one named SharedPreferences file.
 */
public class SPHelper {

    private final SharedPreferences sp;

    public SPHelper(Context context, String name) {
        this.sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPHelper newInstance(Context context, String name) {
        return new SPHelper(context, name);
    }

    public void put(String key, String value) {
        // apply writes in the background without blocking. A null value removes the key, after
        // which getString(key) returns "".
        sp.edit().putString(key, value).apply();
    }

    /**
     * The stored text, or "" when absent.
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
