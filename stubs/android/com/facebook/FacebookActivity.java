// Stand-in for the Facebook SDK's login screen (sign-in service, not rebuilt here). Started for a result by
// LoginManager.logInWithReadPermissions, it finishes at once: RESULT_OK with extra "user_id" when the JVM
// property facebook.user_id names this machine's Facebook account, RESULT_CANCELED when it is not set.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = System.getProperty("facebook.user_id", "");
        if (userId.isEmpty()) setResult(RESULT_CANCELED);
        else setResult(RESULT_OK, new Intent().putExtra("user_id", userId));
        finish();
    }
}
