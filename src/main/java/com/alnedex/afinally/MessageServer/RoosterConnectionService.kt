package com.alnedex.afinally.MessageServer

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder

import io.realm.Realm

/**
 * Keeps this user logged in to the chat server through a RoosterConnection, which runs on the
 * service's own thread. ChatActivity's sendmessage broadcasts are sent from here.
 */
class RoosterConnectionService : Service() {

    private lateinit var mThread: HandlerThread
    private lateinit var mTHandler: Handler
    private var mConnection: RoosterConnection? = null

    private val mSendReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val body = intent.getStringExtra("b_body")
            val to = intent.getStringExtra("b_to")
            mTHandler.post { mConnection?.sendMessage(body, to) }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Realm.init(applicationContext)
        mThread = HandlerThread("RoosterConnection")
        mThread.start()
        mTHandler = Handler(mThread.looper)
        registerReceiver(mSendReceiver, IntentFilter("com.alnedex.afinally.sendmessage"))
    }

    // Chat starts the service again when it finds it disconnected, so each start logs in unless
    // a connection is already up or on its way.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        mTHandler.post {
            if (sConnectionState == RoosterConnection.ConnectionState.DISCONNECTED) {
                mConnection = RoosterConnection(applicationContext)
                mConnection!!.connect()
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        unregisterReceiver(mSendReceiver)
        mTHandler.post { mConnection?.disconnect() }
        mThread.quitSafely()
        super.onDestroy()
    }

    companion object {
        @Volatile
        var sConnectionState = RoosterConnection.ConnectionState.DISCONNECTED

        @JvmStatic
        fun getState(): RoosterConnection.ConnectionState {
            return sConnectionState
        }
    }
}
