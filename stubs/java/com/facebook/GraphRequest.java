/*
 * Stand-in for the Facebook SDK's GraphRequest, for the "me" request only: a request that is
 * built but never sent, so its callback is not called.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest();
    }
}
