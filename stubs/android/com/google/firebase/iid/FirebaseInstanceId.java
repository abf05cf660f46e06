// Stand-in for Firebase Instance ID (a Google service, not rebuilt here): getToken() gives this install's own
// push token, made once and kept in the app's SharedPreferences ("firebase_iid", key "token").
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        if (!prefs.contains("token")) prefs.edit().putString("token", UUID.randomUUID().toString()).commit();
        return prefs.getString("token", null);
    }
}
