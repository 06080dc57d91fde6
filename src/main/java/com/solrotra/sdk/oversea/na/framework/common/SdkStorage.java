/*
 * Writes the current role's details as text under fixed keys in one private preferences file. Each
 * setter is a thin wrapper over putString, and a later call for the same key replaces the earlier
 * value.
 */
package com.solrotra.sdk.oversea.na.framework.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored facts about the current role, kept in SharedPreferences.
 */
public class SdkStorage {

    /**
     * Changing this name or any key below makes values saved under the old one unreachable.
     */
    private static final String SP_NAME = "rs_sdk_storage";

    private final SharedPreferences sp;

    public SdkStorage(Context context) {
        this.sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory copy at once and writes the file in the background, so the
        // call never blocks on disk; a null value removes the key.
        sp.edit().putString(key, value).apply();
    }

    public void setRoleId(String roleId) {
        putString("role_id", roleId);
    }

    public void setRoleName(String roleName) {
        putString("role_name", roleName);
    }

    public void setRoleLevel(String roleLevel) {
        putString("role_level", roleLevel);
    }

    public void setServerId(String serverId) {
        putString("server_id", serverId);
    }

    public void setServerName(String serverName) {
        putString("server_name", serverName);
    }

    public void setVip(String vip) {
        putString("vip", vip);
    }

    public void setPartyName(String partyName) {
        putString("party_name", partyName);
    }

    public void setBalance(String balance) {
        putString("balance", balance);
    }

    public void setExtra(String extra) {
        putString("extra", extra);
    }

    public void setRolePay(String rolePay) {
        putString("role_pay", rolePay);
    }

    public void setAccountPay(String accountPay) {
        putString("account_pay", accountPay);
    }

    public void setPayCurrency(String payCurrency) {
        putString("pay_currency", payCurrency);
    }
}
