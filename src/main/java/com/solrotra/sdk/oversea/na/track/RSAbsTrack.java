/*
 * Base class for tracking components: only dispose is abstract, and every other hook is a no-op,
 * so subclasses override just the lifecycle, login, role and event hooks they handle.
 */
package com.solrotra.sdk.oversea.na.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.user.entity.AccountInfo;

import java.util.Map;

public abstract class RSAbsTrack {

    public abstract void dispose();
    public void onApplicationCreate(Application application){}
    public void init(Activity activity){}
    public void onLoginSuccess(AccountInfo accountInfo){}
    public void roleEnterGame(RoleInfo roleInfo){};
    public void roleCreate(RoleInfo roleInfo){};
    public void roleUpgrade(RoleInfo roleInfo){};
    public void eventTracking(Context context,String eventName, Map<String,Object> eventData){}

    /**
     * Returns an empty string unless a subclass supplies a real id.
     */
    public String getAppsFlyerUID(Context context){
        return "";
    }

}
