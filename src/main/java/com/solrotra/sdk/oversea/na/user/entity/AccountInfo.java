/*
 * The fields keep snake_case names, which Gson's default naming writes as keys when toString
 * serialises the object. isVisitor turns the 0/1 flag into a boolean, while first_login and
 * is_password_set stay ints. setIsPasswordSet is the only setter, so that flag is the only field
 * this class lets change after the object is built.
 */
package com.solrotra.sdk.oversea.na.user.entity;

import com.google.gson.Gson;

/**
 * The account a login answer carries (and the SDK stores): the access token, the encoded user
 * info (uinfo), first_login (0 = first login on this account), is_visitor (1 = guest),
 * is_password_set (1 = set) and the user detail.
 */
public class AccountInfo {

    private String access_token;
    private String uinfo;
    private int first_login;
    private int is_visitor;
    private int is_password_set;
    private UserDetail user_detail;

    public String getAccess_token() {
        return access_token;
    }

    public String getUinfo() {
        return uinfo;
    }

    public int getFirstLogin() {
        return first_login;
    }

    public boolean isVisitor() {
        return 1 == is_visitor;
    }

    public int getIsPasswordSet() {
        return is_password_set;
    }

    public void setIsPasswordSet(int isPasswordSet) {
        this.is_password_set = isPasswordSet;
    }

    public UserDetail getUserDetail() {
        return user_detail;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
