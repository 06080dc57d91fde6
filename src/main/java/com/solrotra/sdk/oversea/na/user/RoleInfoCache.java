/*
 * Keeps the most recently reported game role in memory and copies its fields into SdkStorage. Each
 * of the three save methods fills in create and level-up times when the create time reads as empty
 * text or "-1", stores the create-time text under a key of role name plus server id, makes the
 * role current and persists it. They differ only in which timestamps they set.
 */
package com.solrotra.sdk.oversea.na.user;

import android.content.Context;
import android.text.TextUtils;

import com.solrotra.sdk.oversea.na.framework.common.SdkStorage;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;

public class RoleInfoCache {

    private final SdkStorage roleStorage;

    private RoleInfo currentRole;

    public RoleInfoCache(Context context) {
        this.roleStorage = new SdkStorage(context);
    }

    /**
     * Copies twelve role fields to storage; the create and level-up times are not among them, and
     * a null role writes nothing.
     */
    private void saveRoleToStorage(RoleInfo role) {
        if (role != null) {
            roleStorage.setRoleId(role.getRoleId());
            roleStorage.setRoleName(role.getRoleName());
            roleStorage.setRoleLevel(role.getRoleLevel());
            roleStorage.setServerId(role.getServerId());
            roleStorage.setServerName(role.getServerName());
            roleStorage.setVip(role.getVip());
            roleStorage.setPartyName(role.getPartyName());
            roleStorage.setBalance(role.getBalance());
            roleStorage.setExtra(role.getExtra());
            roleStorage.setRolePay(role.getRolePay());
            roleStorage.setAccountPay(role.getAccountPay());
            roleStorage.setPayCurrency(role.getPayCurrency());
        }
    }

    /**
     * Clears only the in-memory role; values already written to storage remain.
     */
    public void clearRole() {
        this.currentRole = null;
    }

    public RoleInfo getCurrentRole() {
        return currentRole;
    }

    /**
     * An unset create time becomes 0 and the level-up time becomes now in seconds; a set create
     * time leaves both times untouched. The role must not be null, since its create time is read
     * first.
     */
    public void saveRoleKeepCreateTime(RoleInfo role) {
        String time = String.valueOf(role.getTimeCreate());
        if(TextUtils.isEmpty(time) || "-1".equals(time)) {
            role.setTimeCreate(0);
            role.setTimeLevelUp(System.currentTimeMillis() / 1000);
            // time was captured before setTimeCreate, so the stored text is the original value: a
            // role named Knight on server 101 with create time -1 stores "-1" under key
            // "Knight101", not the new 0.
            roleStorage.putString(role.getRoleName() + role.getServerId(), time);
            this.currentRole = role;
            saveRoleToStorage(role);
        } else {
            roleStorage.putString(role.getRoleName() + role.getServerId(), time);
            this.currentRole = role;
            saveRoleToStorage(role);
        }
    }

    /**
     * An unset create time becomes now in seconds and the level-up time 0; a set create time
     * leaves both unchanged.
     */
    public void saveRoleNewCreateTime(RoleInfo role) {
        String time = String.valueOf(role.getTimeCreate());
        if(TextUtils.isEmpty(time) || "-1".equals(time)) {
            role.setTimeCreate(System.currentTimeMillis() / 1000);
            role.setTimeLevelUp(0);
            // Stores the captured text, so an unset role still stores "-1" rather than the new
            // create time.
            roleStorage.putString(role.getRoleName() + role.getServerId(), time);
            this.currentRole = role;
            saveRoleToStorage(role);
        } else {
            roleStorage.putString(role.getRoleName() + role.getServerId(), time);
            this.currentRole = role;
            saveRoleToStorage(role);
        }
    }

    /**
     * Like saveRoleNewCreateTime for an unset create time (the level-up time becomes 0); a role
     * with a create time gets the level-up time set to now in seconds.
     */
    public void saveRoleUpdateLevelUpTime(RoleInfo role) {
        String time = String.valueOf(role.getTimeCreate());
        if(TextUtils.isEmpty(time) || "-1".equals(time)) {
            role.setTimeCreate(System.currentTimeMillis() / 1000);
            role.setTimeLevelUp(0);
            roleStorage.putString(role.getRoleName() + role.getServerId(), time);
            this.currentRole = role;
            saveRoleToStorage(role);
        } else {
            role.setTimeLevelUp(System.currentTimeMillis() / 1000);
            // The stored text is still the create time, not the new level-up time.
            roleStorage.putString(role.getRoleName() + role.getServerId(), time);
            this.currentRole = role;
            saveRoleToStorage(role);
        }
    }
}
