/*
 * Keeps the SDK settings in two layers. fileValues is replaced whole on each successful load.
 * setValues is written by set() and is read first by getString. Both layers are guarded by the
 * instance lock, so a reload may run while other threads read. getAll merges the layers for
 * RastarSdkCore's component table, again with set() values winning. The lazily created singleton
 * is shared by every caller.
 */
package com.solrotra.sdk.oversea.na.core;

import android.content.Context;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.common.SDKConstants;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The SDK settings: the assets file SDKConstants.CONFIG_FILE_NAME, loaded once at init. Values
 * given with set() win over the file's.
 */
public class RSProperties {

    /**
     * Declared volatile so the double-checked creation in getInstance never hands out a partly
     * built object.
     */
    private static volatile RSProperties instance;

    private final Properties fileValues = new Properties();

    private final Map<String, String> setValues = new HashMap<>();

    private volatile boolean ready = false;

    private RSProperties() {
    }

    public static RSProperties getInstance() {
        if (instance == null) {
            synchronized (RSProperties.class) {
                if (instance == null) {
                    instance = new RSProperties();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the settings file from assets. Returns false when it can't be read.
     */
    public boolean load(Context context) {
        try (InputStream in = context.getAssets().open(SDKConstants.CONFIG_FILE_NAME)) {
            // Parses into a fresh Properties first, so a failed read or parse leaves the earlier
            // values in place.
            Properties properties = new Properties();
            properties.load(in);
            synchronized (this) {
                fileValues.clear();
                fileValues.putAll(properties);
            }
            // Once true, ready stays true; a later failed load does not reset it.
            ready = true;
            return true;
        } catch (Exception e) {
            LogUtils.e("Load " + SDKConstants.CONFIG_FILE_NAME + " failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * True once the settings file has been loaded.
     */
    public boolean isReady() {
        return ready;
    }

    public synchronized String getString(String key, String def) {
        String value = setValues.get(key);
        if (value == null) {
            value = fileValues.getProperty(key);
        }
        // File and set() values are trimmed, but the default comes back as given. For example, a
        // file value "abc " is returned as "abc".
        return value == null ? def : value.trim();
    }

    public boolean getBoolean(String key, boolean def) {
        String value = getString(key, null);
        if (value == null || value.isEmpty()) {
            return def;
        }
        // Any other non-empty text, such as "yes" or "0", reads as false rather than as the
        // default.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public synchronized void set(String key, String value) {
        // Passing null removes the override, so the file's value for that key shows again.
        if (value == null) {
            setValues.remove(key);
        } else {
            setValues.put(key, value);
        }
    }

    /**
     * Every key of the file and of set(), for reading tables such as the component list.
     */
    public synchronized Map<String, String> getAll() {
        Map<String, String> all = new HashMap<>();
        for (String name : fileValues.stringPropertyNames()) {
            all.put(name, fileValues.getProperty(name).trim());
        }
        // set() values are copied untrimmed and replace file values with the same key.
        all.putAll(setValues);
        return all;
    }
}
