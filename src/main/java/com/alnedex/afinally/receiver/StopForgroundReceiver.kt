/*
 * A receiver whose onReceive does nothing, so any broadcast it gets has no effect.
 */
package com.alnedex.afinally.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

 class StopForgroundReceiver : BroadcastReceiver() {
     override fun onReceive(context: Context?, intent: Intent?) {
    }



}
