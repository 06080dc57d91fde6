/*
 * Holds the user section of a login answer and answers bind questions about it. Bind state lives
 * in bind_info as an integer per account type, where only the value 1 counts as bound; the bound
 * values, such as the email, live apart in bind_v. Every lookup gives false or null when its map
 * is absent, so callers need no null checks of their own.
 */
package com.solrotra.sdk.oversea.na.user.entity;

import com.google.gson.Gson;

import java.util.Map;

/**
 * The user part of a login answer: ids, name, which account types are bound (bind_info, 1 = bound,
 * keys such as google_play, face_book, email, mobile, hua_wei) and their values (bind_v, e.g.
 * email, full_mobile "area-mobile").
 */
public class UserDetail {

    private String uid;
    private String openid;
    private String uname;
    private Map<String, Integer> bind_info;
    private Map<String, String> bind_v;

    public String getUid() {
        return uid;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUname() {
        return uname;
    }

    /**
     * True only when bind_info holds the key with value 1; a missing map, a missing key, a null
     * value or any other number such as 0 or 2 gives false. Null is checked first because
     * comparing a null Integer with 1 would throw on unboxing.
     */
    public boolean hadBoundAccount(String key) {
        if (null == bind_info) {
            return false;
        }
        Integer state = bind_info.get(key);
        return null != state && state == 1;
    }

    /**
     * True when any account type is bound.
     */
    public boolean hadBoundAccount() {
        if (null == bind_info) {
            return false;
        }
        for (Integer state : bind_info.values()) {
            if (null != state && state == 1) {
                return true;
            }
        }
        return false;
    }

    public String getBind_v(String key) {
        return null == bind_v ? null : bind_v.get(key);
    }

    @Override
    public String toString() {
        // Serialises the whole object, both maps included, with a new Gson on each call.
        return new Gson().toJson(this);
    }
}
