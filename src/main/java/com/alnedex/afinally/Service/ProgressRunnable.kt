/*
 * Animates the service's upload notification from 0 to 100 percent, then marks it complete and
 * sets it to disappear after two seconds; the service's notificationBuilder must already be set.
 */
package com.alnedex.afinally.Service

import android.util.Log

class ProgressRunnable (private val service: ImageUploadService) : Runnable {
    override fun run() {
        var incr = 0
        // 21 updates (0, 5, …, 100), 100 ms apart, take about 2.1 seconds.
        while (incr <= 100) {
            service.notificationBuilder!!.setProgress(100, incr, false)
            service.notificationManager.notify(1, service.notificationBuilder!!.build())
            try {
                Thread.sleep(100L);
            } catch (e: InterruptedException) {
                Log.d("Fail", "sleep failure")
            }
            incr += 5
        }
        service.notificationBuilder!!.setContentText("Upload complete").setProgress(0, 0, false)
        service.notificationBuilder!!.setTimeoutAfter(2000L);
        service.notificationManager!!.notify(1, service.notificationBuilder!!.build())
        service.startForeground(1, service.notificationBuilder!!.build())


    }

}
