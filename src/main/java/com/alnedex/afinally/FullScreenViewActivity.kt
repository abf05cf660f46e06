package com.alnedex.afinally

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.alnedex.afinally.Adapter.FullScreenImageAdapter

class FullScreenViewActivity : AppCompatActivity() {

    private lateinit var viewPager: ViewPager
    private lateinit var adapter: FullScreenImageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature request below must come before setContentView, otherwise Android
        // throws.
        super.onCreate(savedInstanceState)
        // hide title bar of the activity
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // making fullscreen activity
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Set the content view to fullscreen xml
        setContentView(R.layout.activity_full_screen_view)

        viewPager = findViewById<View>(R.id.pager) as ViewPager
        // Keeps up to 10 pages on each side alive, so swiping back does not rebuild them.
        viewPager.setOffscreenPageLimit(10)

        // Falls back to the first image when the caller passes no position.
        val position = intent.getIntExtra("position", 0)
        // Read from a static field, which must be filled before this activity starts. After the
        // process was killed it is empty again, and the screen closes.
        var  imageUlrList = try { PartnersProfileActivity.imageUlrList } catch (e: UninitializedPropertyAccessException) { return finish() }

        adapter = FullScreenImageAdapter(this@FullScreenViewActivity,imageUlrList)

        viewPager.adapter = adapter

        // displaying selected image first
        viewPager.setCurrentItem(position)
    }
}
