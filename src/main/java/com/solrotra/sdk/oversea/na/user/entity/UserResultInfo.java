/*
 * Converts an AccountInfo into the shape handed to the game, renaming the server's bind keys to
 * shorter names through BIND_KEYS. The token and the guest flag are always copied; ids, name and
 * bindInfo only when the account carries a UserDetail, so without one they stay null.
 */
package com.solrotra.sdk.oversea.na.user.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * The account as a login or bind result gives it to the game: ids, name, access token, guest flag
 * and which account types are bound (bindInfo: google, facebook, email, mobile, huawei, ...).
 */
public class UserResultInfo {

    /**
     * Pairs of server key and result key; every pair yields one bindInfo entry, e.g. bind_info
     * {"face_book":1} gives facebook=true and false for the other six.
     */
    private static final String[][] BIND_KEYS = {
            {"google_play", "google"}, {"face_book", "facebook"}, {"email", "email"},
            {"mobile", "mobile"}, {"hua_wei", "huawei"}, {"twitter", "twitter"}, {"line", "line"}};

    private String uid;
    private String openid;
    private String uname;
    private String accessToken;
    private boolean isVisitor;
    private Map<String, Boolean> bindInfo;

    public UserResultInfo(AccountInfo info) {
        this.accessToken = info.getAccess_token();
        this.isVisitor = info.isVisitor();
        UserDetail detail = info.getUserDetail();
        if (null != detail) {
            this.uid = detail.getUid();
            this.openid = detail.getOpenid();
            this.uname = detail.getUname();
            this.bindInfo = new HashMap<>();
            for (String[] key : BIND_KEYS) {
                bindInfo.put(key[1], detail.hadBoundAccount(key[0]));
            }
        }
    }

    /**
     * Null when the account had no UserDetail; otherwise it holds all seven keys.
     */
    public Map<String, Boolean> getBindInfo() {
        return bindInfo;
    }
}
