/*
 * Mutable purchase holder: the game fills the order, goods, role and currency fields through
 * setters. Extra string pairs go into a private map through putStringExtra and come back through
 * getStringExtra. Money is kept as text and is never parsed or checked here.
 */
package com.solrotra.sdk.oversea.na.module.pay.entity;

import java.util.HashMap;

/**
 * One purchase as the game asks for it, plus channel extras added on the way.
 */
public class PayInfo {

    private String goodsName;
    private String goodsDesc;
    private String money;
    private String orderId;
    private String orderName;
    private String orderExt;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String currency;
    /**
     * One map per instance, created with the object and never replaced, so extras live as long as
     * this PayInfo.
     */
    private final HashMap<String, String> extras = new HashMap<>();

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getMoney() {
        return money;
    }

    /**
     * Kept exactly as the caller writes it, such as "0.99"; no rounding or currency check happens
     * here.
     */
    public void setMoney(String money) {
        this.money = money;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderExt() {
        return orderExt;
    }

    public void setOrderExt(String orderExt) {
        this.orderExt = orderExt;
    }

    public String getRoleId() {
        return roleId;
    }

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

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void putStringExtra(String key, String value) {
        // A repeated key replaces the earlier value; HashMap also accepts a null key and null
        // values.
        extras.put(key, value);
    }

    public String getStringExtra(String key) {
        // An absent key and a key stored with null both return null.
        return extras.get(key);
    }
}
