/*
 * Plain mutable holder of role fields. Every value except the two times is kept as text, so level,
 * VIP and balance are passed on as given and are never parsed or checked here.
 */
package com.solrotra.sdk.oversea.na.module.collect.entity;

/**
 * The game's current role. Times are epoch seconds; a create time of -1 means unset.
 */
public class RoleInfo {

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String vip;
    private String partyName;
    private String balance;
    private String extra;
    private String rolePay;
    private String accountPay;
    private String payCurrency;
    /**
     * Starts at -1 so that an unset create time can be told apart from a real one; 0 would be a
     * valid epoch second.
     */
    private long timeCreate = -1;
    /**
     * Has no initializer, so an unset level-up time reads 0, unlike timeCreate.
     */
    private long timeLevelUp;

    public String getRoleId() {
        return roleId;
    }

    /**
     * Setters store the value as given, with no null or empty check, so getters return null for
     * fields never set.
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getRolePay() {
        return rolePay;
    }

    public String getAccountPay() {
        return accountPay;
    }

    public String getPayCurrency() {
        return payCurrency;
    }

    public long getTimeCreate() {
        return timeCreate;
    }

    /**
     * Pass epoch seconds; passing -1 puts the field back to unset.
     */
    public void setTimeCreate(long timeCreate) {
        this.timeCreate = timeCreate;
    }

    public long getTimeLevelUp() {
        return timeLevelUp;
    }

    public void setTimeLevelUp(long timeLevelUp) {
        this.timeLevelUp = timeLevelUp;
    }
}
