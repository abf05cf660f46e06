// Stand-in for the Facebook SDK's FacebookSdk (sign-in service, not rebuilt here): like the SDK, which starts
// itself with the app, it answers the application's context.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
