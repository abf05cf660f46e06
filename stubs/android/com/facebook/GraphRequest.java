// Stand-in for the Facebook SDK's GraphRequest (sign-in service, not rebuilt here): the "me" request answers,
// on the main thread, with this machine's Facebook account: id (the token's user), and email and name from
// the JVM properties facebook.email / facebook.name (first_name and last_name split from name).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String name = System.getProperty("facebook.name", "");
            int space = name.indexOf(' ');
            JSONObject me = new JSONObject();
            try {
                me.put("id", accessToken.getUserId()).put("email", System.getProperty("facebook.email", "")).put("name", name)
                        .put("first_name", space < 0 ? name : name.substring(0, space))
                        .put("last_name", space < 0 ? "" : name.substring(space + 1));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            callback.onCompleted(me, new GraphResponse(me));
        });
    }
}
