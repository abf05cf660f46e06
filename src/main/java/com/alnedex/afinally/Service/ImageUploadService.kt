/*
 * Runs one user's image upload as a started service. Each start intent carries a user id and a
 * list of file paths, which become a multipart request handed to AddUserGalleryViewPresenter. The
 * presenter reports back through the view callbacks. Its progress callback puts the service in the
 * foreground with an indeterminate notification whose Cancel button restarts this service with the
 * cancel action. The success, error and failure callbacks each leave the foreground and stop the
 * service. notificationManager and notificationBuilder are public so that ProgressRunnable can
 * update the same notification.
 */
package com.alnedex.afinally.Service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.widget.Toast

import com.alnedex.afinally.InternetUtility
import com.alnedex.afinally.MVP.AddUserGalleryView
import com.alnedex.afinally.MVP.AddUserGalleryViewPresenter
import com.alnedex.afinally.R

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ImageUploadService : Service(), AddUserGalleryView {

    /**
     * Created anew on each start that finds a connection, so a later start replaces the reference
     * to the earlier presenter.
     */
    private var pAddUserGalleryPresenter: AddUserGalleryViewPresenter? = null
    var userid: String? = null
    /**
     * Assigned in onStartCommand before any upload starts; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    public lateinit var notificationManager: NotificationManager
    /**
     * Set only by showNotification, so anything using it must run after the presenter's progress
     * callback.
     */
    public lateinit var notificationBuilder: NotificationCompat.Builder

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // The notification's Cancel button sends this action, and a restart after the process was
        // killed brings no intent. Either clears all notifications, leaves the foreground and stops
        // without asking for a restart.
        if (intent == null || intent.action == "cancelservice") {
            (this.applicationContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()

            stopForeground(true)
            stopSelf()

            return START_NOT_STICKY
        }

        val uId = intent.getStringExtra("userId")
        val imagesEncodedList = intent.getStringArrayListExtra("requestFile")

         notificationManager =
             getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val body = mutableListOf<MultipartBody.Part>()

        // Each path becomes one part under the shared field name image[], with the file's own
        // name; for example, two paths give two image[] parts.
        for (i in imagesEncodedList.indices) {
            val sourceFile = File(imagesEncodedList[i])
            val imageName = sourceFile.name
            val requestFile = RequestBody.create(
                MediaType.parse("multipart/form-data"), sourceFile
            )
            body.add(MultipartBody.Part.createFormData("image[]", imageName, requestFile))
        }

        // The user id travels as a separate plain-text part beside the image parts.
        val reqUserId = RequestBody.create(MediaType.parse("text/plain"), uId)

        // The upload starts only when InternetUtility reports a connection. Otherwise nothing is
        // sent and the service stops.
        if (InternetUtility.isInternet(application)) {
            pAddUserGalleryPresenter = AddUserGalleryViewPresenter(this, reqUserId, body)
            pAddUserGalleryPresenter!!.callUserGallery()
        } else {
            stopSelf()
        }
        // Normal starts return the superclass's default start mode, unlike the START_NOT_STICKY
        // returned on the cancel path.
        return super.onStartCommand(intent, flags, startId)
    }


    /**
     * The presenter's progress callback is what moves the service into the foreground.
     */
    override fun showUserGalleryViewProgressBar() {
        showNotification()
    }

    override fun hideUserGalleryViewProgressBar() {
    }

    /**
     * Shows the server's message, removes every notification posted by the app, then stops the
     * service through both stopService and stopSelf.
     */
    override fun onUserGalleryViewSuccess(success: String, message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        (this.applicationContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        stopService(Intent(applicationContext, ImageUploadService::class.java))
        stopForeground(true)
        stopSelf()
    }

    // A failed upload also leaves the foreground, removing its progress notification, and stops.
    override fun onUserGalleryViewError() {
        stopForeground(true)
        stopSelf()
    }

    override fun onUserGalleryViewFail(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        stopForeground(true)
        stopSelf()
    }

    /**
     * Builds the upload notification with a Cancel action and posts it under id 1, the id that
     * ProgressRunnable also updates.
     */
    private fun showNotification() {
       val cancelIntent = Intent(this@ImageUploadService, ImageUploadService::class.java)
        cancelIntent.action = "cancelservice"
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent for the same cancel intent, so
        // only the newest Cancel button stays live.
        val pStopSelf = PendingIntent.getService(this, 0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT)

        //using builder to build notification
       notificationBuilder = NotificationCompat.Builder(this@ImageUploadService)
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
        notificationBuilder.setLargeIcon(
            BitmapFactory.decodeResource(
                applicationContext!!.getResources(),
                R.mipmap.ic_launcher
            )
        )
        notificationBuilder.setContentText("Upload in progress")
        notificationBuilder.setContentTitle("Picture Upload")
        notificationBuilder.setTicker("Uploading Image")
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.priority = Notification.PRIORITY_HIGH
        // Ongoing keeps the user from swiping it away, leaving Cancel or the service's own stop to
        // remove it.
        notificationBuilder.setOngoing(true)
        // A maximum of 0 with indeterminate set to true shows an animated bar without a
        // percentage.
        notificationBuilder.setProgress(0, 0, true)
        notificationBuilder.addAction(0, "Cancel", pStopSelf)

        notificationManager.notify(1, notificationBuilder.build())
        // Reusing id 1 for startForeground makes the posted notification the foreground one
        // instead of adding a second.
        startForeground(1, notificationBuilder.build())

    }

}
