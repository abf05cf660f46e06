// Stand-in for the Facebook SDK's CallbackManager (sign-in service, not rebuilt here): hands the login
// screen's result (FacebookActivity, request code LOGIN_REQUEST_CODE) to the callback registered through
// LoginManager: onSuccess with the account's access token, onCancel otherwise.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    /** Set by LoginManager.registerCallback. */
    public FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) return false;
        String userId = data == null ? null : data.getStringExtra("user_id");
        if (resultCode == Activity.RESULT_OK && userId != null) loginCallback.onSuccess(new LoginResult(new AccessToken(userId)));
        else loginCallback.onCancel();
        return true;
    }
}
