/*
 * Stand-in for the Facebook SDK's ShareDialog: link, photo and video contents can be shown. show
 * checks the content (a photo or video needs its file to exist) and reports a bad one through
 * onError; otherwise it opens the stand-in FacebookActivity in share mode for a result under the
 * registered request code. Posted gives onSuccess with a post id made of the current user's id
 * and the time; cancel gives onCancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.io.File;

public class ShareDialog {

    private final Activity activity;
    private int requestCode;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // Always true for these three types, while the SDK's answer for photo and video content
        // depends on whether the Facebook app can take them.
        return contentType == ShareLinkContent.class || contentType == SharePhotoContent.class
                || contentType == ShareVideoContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback, int requestCode) {
        this.callback = callback;
        this.requestCode = requestCode;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                AccessToken token = AccessToken.getCurrentAccessToken();
                callback.onSuccess(new Sharer.Result((token == null ? "0" : token.getUserId())
                        + "_" + System.currentTimeMillis()));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void show(ShareContent content) {
        StringBuilder details = new StringBuilder();
        String problem = null;
        if (content instanceof ShareLinkContent) {
            details.append("Link: ").append(((ShareLinkContent) content).getContentUrl());
        } else if (content instanceof SharePhotoContent) {
            if (((SharePhotoContent) content).getPhotos().isEmpty()) {
                problem = "Photo content needs at least one photo";
            }
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                details.append("Photo: ").append(photo.getImageUrl()).append('\n');
                problem = problem != null ? problem : checkFile(photo.getImageUrl(), "image");
            }
        } else if (content instanceof ShareVideoContent) {
            ShareVideoContent video = (ShareVideoContent) content;
            Uri uri = video.getVideo() == null ? null : video.getVideo().getLocalUrl();
            details.append("Video: ").append(uri).append("\nTitle: ").append(video.getContentTitle())
                    .append("\nDescription: ").append(video.getContentDescription());
            problem = checkFile(uri, "video");
        } else {
            problem = "Unsupported share content";
        }
        if (problem != null) {
            if (callback != null) {
                callback.onError(new FacebookException(problem));
            }
            return;
        }
        if (content.getShareHashtag() != null) {
            details.append("\nHashtag: ").append(content.getShareHashtag().getHashtag());
        }
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_MODE, FacebookActivity.MODE_SHARE)
                .putExtra(FacebookActivity.EXTRA_DETAILS, details.toString()), requestCode);
    }

    private static String checkFile(Uri uri, String kind) {
        if (uri == null) {
            return "Cannot share a " + kind + " without its Uri";
        }
        if ("file".equals(uri.getScheme()) && (uri.getPath() == null || !new File(uri.getPath()).isFile())) {
            return "Unable to attach the " + kind + ": " + uri.getPath() + " not found";
        }
        return null;
    }
}
