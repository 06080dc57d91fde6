/*
 * Singleton front end for sharing that first checks that the core SDK has initialized. It then
 * asks ComponentLoader for a "SHARE" component for the platform and hands the actual share to it
 * on the UI thread. Any failure is reported straight away on the caller's thread through the
 * callback with code 3002. The class is itself an RSAbsShare, so it can be used wherever a share
 * component is expected.
 */
package com.solrotra.sdk.oversea.na.share;

import android.app.Activity;
import android.net.Uri;

import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.core.ComponentLoader;
import com.solrotra.sdk.oversea.na.core.RastarSdkCore;
import com.solrotra.sdk.oversea.na.share.model.RSShareContent;

public class RastarSdkShare extends RSAbsShare {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final RastarSdkShare instance = new RastarSdkShare();

    public static RastarSdkShare getInstance(){
        return instance;
    }

    private RastarSdkShare(){

    }

    /**
     * With a null callback, init and lookup failures are dropped silently, since nothing else
     * reports them.
     */
    public void share(final Activity activity, final RSShareContent content, String platform, final RastarCallback callback) {

        if(!RastarSdkCore.getInstance().isInitSuccess()){

            if(callback != null){
                callback.onResult(new RastarResult(3002,null,"Sdk not initialize!"));
            }
        }else{

            final RSAbsShare shareComponent = (RSAbsShare) ComponentLoader.load(platform,"SHARE");
            if(shareComponent != null){
                // Only the component's own share call is posted to the UI thread, so its result
                // arrives asynchronously, after this method has returned.
                RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        shareComponent.share(activity, content, callback);
                    }
                });
            }else{
                if(callback != null){
                    // Uses the same code 3002 as the init failure, so only the message tells
                    // callers which case occurred.
                    callback.onResult(new RastarResult(3002,null,String.format("Share platform %s not supported",platform)));
                }
            }
        }


    }

    @Override
    public void shareToFacebook(final Activity activity, final Uri mediaUri, final int mediaType, final RastarCallback callback) {

        if(!RastarSdkCore.getInstance().isInitSuccess()){

            if(callback != null){
                callback.onResult(new RastarResult(3002,null,"Sdk not initialize!"));
            }
        }else{

            // The platform key is fixed here rather than passed in; if no component loads, the
            // 3002 result carries an empty message.
            final RSAbsShare shareComponent = (RSAbsShare) ComponentLoader.load("FACEBOOK","SHARE");
            if(shareComponent != null){
                RastarSdkCore.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        shareComponent.shareToFacebook(activity,mediaUri, mediaType ,callback);
                    }
                });
            }else{
                if(callback != null){
                    callback.onResult(new RastarResult(3002,null,""));
                }
            }
        }
    }

    /**
     * Does nothing: loaded components are not kept on this singleton, so there is nothing here to
     * release.
     */
    @Override
    public void dispose() {

    }
}
