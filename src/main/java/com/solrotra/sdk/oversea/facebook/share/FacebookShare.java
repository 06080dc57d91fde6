/*
 * Shares a link, photo or video to Facebook through the Facebook ShareDialog. When isLoggedIn is
 * false, it first logs the user in through RSFBUser. Two entry points feed the same dialog
 * helpers: one builds RS content from a Uri and a numeric type, the other dispatches on the
 * RSShareContent subclass. Each helper checks ShareDialog.canShow, builds the Facebook content,
 * and registers a callback on the inherited callbackManager under this class's request code. It
 * then shows the dialog on the UI thread. The caller gets RastarResult codes: 3001 on success,
 * 3003 on cancel or login failure, 3002 on error or unknown type, and 3004 when the dialog cannot
 * show.
 */
package com.solrotra.sdk.oversea.facebook.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.facebook.core.FacebookAbsUser;
import com.solrotra.sdk.oversea.facebook.user.RSFBUser;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.framework.utils.InternalAPI;
import com.solrotra.sdk.oversea.na.share.model.RSShareContent;
import com.solrotra.sdk.oversea.na.share.model.RSShareLinkContent;
import com.solrotra.sdk.oversea.na.share.model.RSSharePhotoContent;
import com.solrotra.sdk.oversea.na.share.model.RSShareVideoContent;

class FacebookShare extends FacebookAbsUser {

    private static final String logTag = "RSFBShareImpl: ";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static FacebookShare instance = null;

    /**
     * One request code serves every share dialog, so all share results go through the single
     * forwarding callback registered in the constructor.
     */
    private static final int requestCode = RSCallbackManagerImpl.RequestCodeOffset.FBShare.toRequestCode();

    private FacebookShare() {
        // The constructor runs only once, inside getInstance's null check, so this forwarding is
        // registered exactly once. Activity results for requestCode are handed to callbackManager,
        // where the dialog callbacks below are registered.
        RSCallbackManager.getInstance().registerCallbackImpl(requestCode, new RSCallbackManagerImpl.Callback() {

            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // Passes the raw result to the inherited callbackManager and returns its answer to
                // RSCallbackManager.
                return callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    static FacebookShare getInstance() {
        // Locking on the class makes concurrent first calls end with a single instance and a
        // single registration.
        synchronized (FacebookShare.class) {
            if (instance == null) {
                instance = new FacebookShare();
            }
            return instance;
        }
    }

    /**
     * Uri-based entry point; shareType selects link (1), photo (2) or video (3) in shareByType.
     */
    public void share(final Activity activity, final Uri uri, final int shareType, final RastarCallback resultCallback) {
        // When not logged in, the share resumes inside the login callback, so resultCallback fires
        // only after login finishes.
        if (isLoggedIn()) {
            shareByType(activity, uri, shareType, resultCallback);
        } else {
            RSFBUser fbUser = new RSFBUser();
            fbUser.login(activity, "", new RastarCallback() {

                @Override
                public void onResult(RastarResult rastarResult) {
                    int resultCode = rastarResult.code;

                    // Login code 2001 continues to the share, and 2003 is reported as 3003 "Share
                    // user canceled.". Any other code is also reported as 3003 but with a
                    // login-failed message, so cancel and login failure share one code and differ
                    // only in message.
                    switch (resultCode) {
                        case 2003:
                            if (resultCallback != null) {
                                resultCallback.onResult(new RastarResult(3003, null, "Share user canceled."));
                            }
                            return ;
                        case 2001:
                            // Login success
                            shareByType(activity, uri, shareType, resultCallback);
                            break;
                        default:
                            if (resultCallback != null) {
                                resultCallback.onResult(new RastarResult(3003, null, "Share to facebook failed: login to facebook failed.."));
                            }
                            break;

                    }
                }
            });
        }
    }


    /**
     * Wraps the Uri in the matching RS builder and sets nothing else, so no tag, title or
     * description is added. For example, shareType 2 becomes an RSSharePhotoContent holding just
     * the photo Uri. Any other type, such as 0 or 4, yields 3002 "Unknown share type.".
     */
    private void shareByType(Activity activity, Uri uri, int shareType, RastarCallback resultCallback) {
        switch (shareType) {
            case 1: {
                shareLink(activity,
                        new RSShareLinkContent.Builder().setLinkUri(uri).build(),
                        resultCallback);
                break;
            }
            case 2: {
                sharePhoto(activity,
                        new RSSharePhotoContent.Builder().setPhotoUri(uri).build(),
                        resultCallback);
                break;
            }
            case 3: {
                shareVideo(activity,
                        new RSShareVideoContent.Builder().setVideoUri(uri).build(),
                        resultCallback);
                break;
            }
            default: {
                if (resultCallback != null) {
                    resultCallback.onResult(new RastarResult(3002, null, "Unknown share type."));
                }
            }
        }
    }

    /**
     * Content-based entry point, with the same login handling and code mapping as the Uri-based
     * one.
     */
    public void share(final Activity activity, final RSShareContent shareContent, final RastarCallback resultCallback) {
        if (isLoggedIn()) {
            shareContent(activity, shareContent, resultCallback);
        } else {
            RSFBUser fbUser = new RSFBUser();
            fbUser.login(activity, "", new RastarCallback() {

                @Override
                public void onResult(RastarResult rastarResult) {

                    int resultCode = rastarResult.code;

                    if(resultCode == 2003){
                        if(resultCallback != null){
                            resultCallback.onResult(new RastarResult(3003, null, "Share user canceled."));
                        }
                    }else if(resultCode == 2001){
                        shareContent(activity, shareContent, resultCallback);
                    }else{
                        if(resultCallback != null){
                            resultCallback.onResult(new RastarResult(3003, null, "Share to facebook failed: login to facebook failed.."));
                        }
                    }
                }
            });
        }
    }

    /**
     * Link share: the content URL comes from the link Uri, and a hashtag is added only when the
     * tag is non-empty.
     */
    private void shareLink(Activity activity, RSShareLinkContent shareLinkContent, final RastarCallback resultCallback) {
        // When canShow is false, no dialog is built and the caller gets 3004 straight away.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setContentUrl(shareLinkContent.getLinkUri());
            if(!TextUtils.isEmpty(shareLinkContent.getTag())) {
                builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(shareLinkContent.getTag()).build());
            }
            final ShareLinkContent linkContent = builder.build();
            // A new dialog is created for each share, and each registers its own callback on the
            // shared callbackManager under requestCode.
            final ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if (resultCallback != null) {
                        // Success carries the Sharer.Result serialized to JSON by Gson as the
                        // result data.
                        resultCallback.onResult(new RastarResult(3001, new Gson().toJson(result), "Share to facebook success"));
                    }
                }

                @Override
                public void onCancel() {
                    if (resultCallback != null) {
                        resultCallback.onResult(new RastarResult(3003, null, "Share user canceled."));
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    // Errors go to two places: to the caller as 3002 and to
                    // InternalAPI.trackingError with the same message.
                    if (resultCallback != null) {
                        resultCallback.onResult(new RastarResult(3002, null, String.format("Share to facebook error: %s", error.toString())));
                    }
                    InternalAPI.trackingError("share", null, "share-platform"
                            , String.format("Share to facebook error: %s", error.toString())
                            , "respdata-platform-error", null, null, null, null);
                }
            }, requestCode);
            // The dialog is shown through InternalAPI.runOnUIThread. Its outcome comes back later
            // through callbackManager and the callback above, not as a return value.
            InternalAPI.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    shareDialog.show(linkContent);
                }
            });
        } else {
            if (resultCallback != null) {
                resultCallback.onResult(new RastarResult(3004, null, "You need to install Facebook app or update to the latest version."));
            }
        }
    }

    /**
     * Dispatches on the runtime subclass. A null shareContent fails every instanceof check and is
     * reported as 3002 "Unknown share type.".
     */
    private void shareContent(Activity activity, RSShareContent shareContent, RastarCallback resultCallback) {
        if (shareContent instanceof RSShareLinkContent) {
            shareLink(activity, (RSShareLinkContent) shareContent, resultCallback);
        } else if (shareContent instanceof RSSharePhotoContent) {
            sharePhoto(activity, (RSSharePhotoContent) shareContent, resultCallback);
        } else if (shareContent instanceof RSShareVideoContent) {
            shareVideo(activity, (RSShareVideoContent) shareContent, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onResult(new RastarResult(3002, null, "Unknown share type."));
            }
        }
    }

    /**
     * Photo share: the Uri becomes the image URL of a single photo, the optional hashtag follows
     * the same non-empty rule, and registration and display match shareLink.
     */
    private void sharePhoto(Activity activity, RSSharePhotoContent sharePhotoContent, final RastarCallback resultCallback) {
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            LogUtils.d(logTag, "Share photo to Facebook");
            SharePhoto photo = new SharePhoto.Builder().setImageUrl(sharePhotoContent.getPhotoUri()).build();
            SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
            builder.addPhoto(photo);
            if(!TextUtils.isEmpty(sharePhotoContent.getTag())) {
                builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(sharePhotoContent.getTag()).build());
            }
            final SharePhotoContent photoContent = builder.build();
            final ShareDialog shareDialog = new ShareDialog(activity);
            // Registered under the same requestCode as the link dialog, so the constructor's
            // forwarding reaches it as well.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if (resultCallback != null) {
                        resultCallback.onResult(new RastarResult(3001, new Gson().toJson(result), "Share to facebook success"));
                    }
                }

                @Override
                public void onCancel() {
                    if (resultCallback != null) {
                        resultCallback.onResult(new RastarResult(3003, null, "Share user canceled."));
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (resultCallback != null) {
                        resultCallback.onResult(new RastarResult(3002, null, String.format("Share to facebook error: %s", error.toString())));
                    }
                    InternalAPI.trackingError("share", null, "share-platform"
                            , String.format("Share to facebook error: %s", error.toString())
                            , "respdata-platform-error", null, null, null, null);
                }
            }, requestCode);
            InternalAPI.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    shareDialog.show(photoContent);
                }
            });
        } else {
            LogUtils.d("RSFBShareImpl: You need to install Facebook app to share photo.");
            if (resultCallback != null) {
                resultCallback.onResult(new RastarResult(3004, null, "You need to install Facebook app or update to the latest version."));
            }
        }
    }

    /**
     * Video share: the Uri is set as the video's local URL, and the title and description are
     * copied from the RS content along with the optional hashtag.
     */
    private void shareVideo(Activity activity, RSShareVideoContent shareVideoContent, final RastarCallback resultCallback) {
        if (ShareDialog.canShow(ShareVideoContent.class)) {
            ShareVideo video = new ShareVideo.Builder().setLocalUrl(shareVideoContent.getVideoUri()).build();
            ShareVideoContent.Builder builder = new ShareVideoContent.Builder();

            builder.setVideo(video)
                    .setContentTitle(shareVideoContent.getContentTitle())
                    .setContentDescription(shareVideoContent.getContentDescription());
            if(!TextUtils.isEmpty(shareVideoContent.getTag())) {
                builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(shareVideoContent.getTag()).build());
            }
            final ShareVideoContent videoContent = builder.build();

            LogUtils.d(logTag, "Share video to facebook");

            final ShareDialog shareDialog = new ShareDialog(activity);
            // Same result mapping as the other dialogs: 3001 with Gson JSON, 3003 on cancel, and
            // 3002 plus a tracking error on failure.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if (resultCallback != null) {
                        resultCallback.onResult(new RastarResult(3001, new Gson().toJson(result), "Share to facebook success"));
                    }
                }

                @Override
                public void onCancel() {
                    if (resultCallback != null) {
                        resultCallback.onResult(new RastarResult(3003, null, "Share user canceled."));
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (resultCallback != null) {
                        resultCallback.onResult(new RastarResult(3002, null, String.format("Share to facebook error: %s", error.toString())));
                    }
                    InternalAPI.trackingError("share", null, "share-platform"
                            , String.format("Share to facebook error: %s", error.toString())
                            , "respdata-platform-error", null, null, null, null);
                }
            }, requestCode);
            // The show is posted via InternalAPI.runOnUIThread as in shareLink; the result returns
            // through callbackManager.
            InternalAPI.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    shareDialog.show(videoContent);
                }
            });
        } else {
            LogUtils.d("RSFBShareImpl: You need to install Facebook app to share video.");
            if (resultCallback != null) {
                resultCallback.onResult(new RastarResult(3004, null, "You need to install Facebook app or update to the latest version."));
            }
        }
    }
}
