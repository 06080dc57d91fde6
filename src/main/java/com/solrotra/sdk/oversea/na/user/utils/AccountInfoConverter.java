/*
 * Converts a login answer's JSON into an AccountInfo, and an AccountInfo into the game's result
 * JSON. Reading rejects anything without an access token, so every AccountInfo it returns has one;
 * writing goes through UserResultInfo, which picks the fields and renames the bind keys.
 */
package com.solrotra.sdk.oversea.na.user.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;
import com.solrotra.sdk.oversea.na.user.entity.UserResultInfo;

/**
 * Reads an account from a login answer and writes it as the game's result JSON.
 */
public class AccountInfoConverter {

    private AccountInfoConverter() {
    }

    /**
     * The account in the JSON, or null when the text is not an account.
     */
    public static AccountInfo fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            AccountInfo info = new Gson().fromJson(json, AccountInfo.class);
            // An answer that parses but carries no access token counts as not an account, e.g.
            // {"uid":"1"} gives null.
            if (null == info || TextUtils.isEmpty(info.getAccess_token())) {
                return null;
            }
            return info;
        } catch (Exception e) {
            LogUtils.e("Parse account info failed: " + e.getMessage());
            return null;
        }
    }

    public static String toJson(AccountInfo accountInfo) {
        // Null in gives null out; otherwise the JSON carries only the fields UserResultInfo keeps.
        if (null == accountInfo) {
            return null;
        }
        return new Gson().toJson(new UserResultInfo(accountInfo));
    }
}
