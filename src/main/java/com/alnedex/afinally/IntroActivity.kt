/*
 * Shows a three-page intro pager of images with captions on the first run, and on later launches
 * jumps straight to SignUpActivity. onCreate builds ViewSlidingImageAdapter from the drawables and
 * introtext, then starts LoadslidingImage. That task shows a progress bar and, once finished,
 * attaches the adapter to the ViewPager and links the page indicator to it. A flag in the
 * ActivityPREF preferences records that the intro has been shown.
 */
package com.alnedex.afinally

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ProgressBar

import com.alnedex.afinally.Adapter.ViewSlidingImageAdapter
import com.rd.PageIndicatorView

import java.util.ArrayList

class IntroActivity : AppCompatActivity() {

    private lateinit var mImageResources : IntArray
    internal lateinit var mViewSlidingImageAdapter : ViewSlidingImageAdapter
    var imageUlrList : ArrayList<String>? = null
    /**
     * One caption per drawable in mImageResources, in the same order; the leading spaces and line
     * breaks set how each caption is laid out.
     */
    val introtext = arrayOf("      Find Your best match \n with our powerful algorithms",
            "Search for the right person based \n         on your preferences",
            "Connect with you type")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        mImageResources = intArrayOf(R.drawable.intro1,R.drawable.intro2, R.drawable.intro3)
        mViewSlidingImageAdapter = ViewSlidingImageAdapter(this,mImageResources,introtext)
        // Started before the first-run check, so it is also launched on runs that redirect at
        // once.
        LoadslidingImage().execute()
        val pref = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE)
        // A missing flag reads as false, so the first launch takes the else branch and stores
        // true; every later launch redirects and closes this screen.
        if (pref.getBoolean("activity_executed", false)) {
            startActivity(Intent(this@IntroActivity, SignUpActivity::class.java))
            finish()
        } else {
            val ed = pref.edit()
            ed.putBoolean("activity_executed", true)
            // commit writes synchronously, so the flag is saved before the user can move on.
            ed.commit()
        }
    }
    /**
     * This activity is not finished here, so pressing back from sign-up returns to the intro.
     */
    fun onNextActivity(view:View){
        startActivity(Intent(this@IntroActivity,SignUpActivity::class.java))
    }

    internal inner class LoadslidingImage : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            // The progress bar is visible only between onPreExecute and onPostExecute.
            this@IntroActivity.findViewById<ProgressBar>(R.id.pgbIntro).setVisibility(View.VISIBLE)
        }

        override fun doInBackground(vararg params: String): String? {

            try {
                mImageResources = IntArray(3)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(result: String?) {
            this@IntroActivity.findViewById<ProgressBar>(R.id.pgbIntro).setVisibility(View.GONE)

            if (mImageResources != null) {
                // onPostExecute runs on the main thread, so wiring the pager and indicator views
                // is allowed here.
                this@IntroActivity.findViewById<ViewPager>(R.id.viewPager).setAdapter(mViewSlidingImageAdapter)
                this@IntroActivity.findViewById<PageIndicatorView>(R.id.pageIndicatorView).setViewPager(
                        this@IntroActivity.findViewById<ViewPager>(R.id.viewPager))
                mViewSlidingImageAdapter.notifyDataSetChanged()
            }
        }
    }
}
