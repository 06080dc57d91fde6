/*
 * Turns JSON strings from the game into the SDK's PayInfo and RoleInfo objects by copying named
 * keys into setters. Every method returns a new object, never null. getString throws on the first
 * missing key and the catch prints it, so fields set before that key stay set while later ones
 * stay unset. transformGeneralData, transformTaskData and transformHonorData copy the same six
 * keys.
 */
package com.dorverio.sdk.wrapper.sdk;

import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DataTransform {

    public static PayInfo transformPayData(String payInfo) {
        PayInfo info = new PayInfo();
        try {
            JSONObject jsonObject = new JSONObject(payInfo);
            // subject fills the goods name, goods description and order name alike. org.json's
            // getString turns a non-string value such as a number into its text, so a numeric amt
            // still reaches setMoney.
            info.setGoodsName(jsonObject.getString("subject"));

            info.setGoodsDesc(jsonObject.getString("subject"));

            info.setMoney(jsonObject.getString("amt"));

            info.setOrderId(jsonObject.getString("orderNo"));

            info.setOrderName(jsonObject.getString("subject"));

            info.setOrderExt(jsonObject.getString("extra"));

            info.setRoleId(jsonObject.getString("roleId"));

            info.setRoleName(jsonObject.getString("roleName"));

            info.setRoleLevel(jsonObject.getString("roleLevel"));

            // The server fields are read from channel and channelName, not from serverId and
            // serverName as in the role methods.
            info.setServerId(jsonObject.getString("channel"));

            info.setServerName(jsonObject.getString("channelName"));
            // Currency is fixed whatever the JSON holds; because it is set last, a missing key
            // anywhere above leaves it unset too.
            info.setCurrency("TWD");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;

    }

    /**
     * The timestamps must be integer text. A timestamp that is not ends the mapping like a missing
     * key.
     */
    public static RoleInfo transformSubmitData(String roleInfo) {
        RoleInfo info = new RoleInfo();
        try {
            JSONObject jsonObject = new JSONObject(roleInfo);

            info.setRoleId(jsonObject.getString("roleId"));

            info.setRoleName(jsonObject.getString("roleName"));

            info.setRoleLevel(jsonObject.getString("roleLevel"));

            info.setServerId(jsonObject.getString("serverId"));

            info.setServerName(jsonObject.getString("serverName"));

            info.setBalance(jsonObject.getString("balance"));

            info.setVip(jsonObject.getString("vipLevel"));

            info.setPartyName(jsonObject.getString("partyName"));

            // parseLong accepts only integer text, e.g. "12345" but not "12345.0", and the value
            // is passed on unchanged.
            info.setTimeCreate(Long.parseLong((jsonObject.getString("timeRoleCreate"))));

            info.setTimeLevelUp(Long.parseLong(jsonObject.getString("timeRoleUpgrade")));

            info.setExtra(jsonObject.getString("extra"));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static RoleInfo transformSubmitChangeNameData(String roleInfo) {
        RoleInfo info = new RoleInfo();
        try {
            JSONObject jsonObject = new JSONObject(roleInfo);
            info.setRoleId(jsonObject.getString("roleId"));

            info.setRoleName(jsonObject.getString("roleName"));

            info.setRoleLevel(jsonObject.getString("roleLevel"));

            info.setServerId(jsonObject.getString("serverId"));

            info.setServerName(jsonObject.getString("serverName"));

            info.setBalance(jsonObject.getString("balance"));

            info.setVip(jsonObject.getString("vipLevel"));

            info.setPartyName(jsonObject.getString("partyName"));

            // Only JSONException is caught here, so a timestamp that is not integer text throws
            // NumberFormatException out to the caller instead of returning a partly filled object.
            info.setTimeCreate(Long.parseLong((jsonObject.getString("timeRoleCreate"))));

            // Unlike transformSubmitData, this method does not read extra.
            info.setTimeLevelUp(Long.parseLong(jsonObject.getString("timeRoleUpgrade")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static RoleInfo transformGeneralData(String roleInfo) {
        RoleInfo info = new RoleInfo();
        try {
            JSONObject jsonObject = new JSONObject(roleInfo);

            // Only identity, level, vip and server fields are filled; balance, party and the two
            // times are not set here.
            info.setRoleId(jsonObject.getString("roleId"));

            info.setRoleName(jsonObject.getString("roleName"));

            info.setRoleLevel(jsonObject.getString("roleLevel"));

            info.setVip(jsonObject.getString("vipLevel"));

            info.setServerId(jsonObject.getString("serverId"));

            info.setServerName(jsonObject.getString("serverName"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static RoleInfo transformTaskData(String roleInfo) {
        RoleInfo info = new RoleInfo();
        try {
            JSONObject jsonObject = new JSONObject(roleInfo);

            info.setRoleId(jsonObject.getString("roleId"));

            info.setRoleName(jsonObject.getString("roleName"));

            info.setRoleLevel(jsonObject.getString("roleLevel"));

            info.setVip(jsonObject.getString("vipLevel"));

            info.setServerId(jsonObject.getString("serverId"));

            info.setServerName(jsonObject.getString("serverName"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static RoleInfo transformHonorData(String roleInfo) {
        RoleInfo info = new RoleInfo();
        try {
            JSONObject jsonObject = new JSONObject(roleInfo);

            info.setRoleId(jsonObject.getString("roleId"));

            info.setRoleName(jsonObject.getString("roleName"));

            info.setRoleLevel(jsonObject.getString("roleLevel"));

            // Keys are read in this order, so a missing vipLevel leaves serverId and serverName
            // unset as well.
            info.setVip(jsonObject.getString("vipLevel"));

            info.setServerId(jsonObject.getString("serverId"));

            info.setServerName(jsonObject.getString("serverName"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
