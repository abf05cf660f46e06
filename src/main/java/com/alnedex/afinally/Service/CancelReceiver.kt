/*
 * Stops the given upload service and takes it out of the foreground, after a short toast, when a
 * broadcast's action equals the action supplied at construction.
 */
package com.alnedex.afinally.Service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

class CancelReceiver(private val service: ImageUploadService, private val cancelAction: String?) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (cancelAction == intent.getAction()) {
            Toast.makeText(context, "receive stopforground", Toast.LENGTH_SHORT).show()
            service.stopSelf()
            service.stopForeground(true)
        }
    }

}
