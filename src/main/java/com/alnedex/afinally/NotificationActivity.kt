package com.alnedex.afinally

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

/**
 * Notifications, opened from Settings. Nothing in the app keeps notifications yet, so it only says
 * so.
 */
class NotificationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
