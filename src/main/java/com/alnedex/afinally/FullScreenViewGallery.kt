package com.alnedex.afinally

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.alnedex.afinally.Adapter.FullScreenGalleryImageAdapter

class FullScreenViewGallery : AppCompatActivity() {

    private lateinit var viewPager: ViewPager
    private lateinit var adapter: FullScreenGalleryImageAdapter

    /**
     * requestWindowFeature must run before setContentView, otherwise Android throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // hide title bar of the activity
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // making fullscreen activity
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Set the content view to fullscreen xml
        setContentView(R.layout.activity_full_screen_view)

        viewPager = findViewById<View>(R.id.pager) as ViewPager
        // Keeps up to 10 neighbouring pages alive on each side, so they are not rebuilt on swipe.
        viewPager.setOffscreenPageLimit(10)

        // Defaults to the first image when no position extra is supplied.
        val position = intent.getIntExtra("position", 0)
        // Shared static list that GalleryViewActivity must set first. After the process was killed
        // it is empty again, and the screen closes.
        val  imageUlrList = try { GalleryViewActivity.imageUlrList } catch (e: UninitializedPropertyAccessException) { return finish() }

        adapter = FullScreenGalleryImageAdapter(this@FullScreenViewGallery,imageUlrList)


        viewPager.adapter = adapter

        // displaying selected image first
        viewPager.setCurrentItem(position)

    }
}
