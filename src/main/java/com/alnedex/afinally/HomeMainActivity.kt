/*
 * Hosts one of three screens in the content_main container and switches between them from a custom
 * view added to the toolbar. onCreate shows Match first, then wires the Nearby label, the Match
 * label and the heart icon. Each tap builds a new fragment, stores it in fragment and swaps it in
 * through the local initiateFragmentView helper, then recolors the three controls so only the
 * chosen one uses hometitlecolor. Back presses go through doubleBackToExitPressedOnce: the first
 * press arms it and shows a snackbar, and a second press within two seconds sends the user to the
 * launcher and finishes this activity.
 */
package com.alnedex.afinally

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alnedex.afinally.Fragment.Chat
import com.alnedex.afinally.Fragment.Match
import com.alnedex.afinally.Fragment.Nearby

class HomeMainActivity : AppCompatActivity() {
    private var mContext: Context? = null
    private var mManager: FragmentManager? = null
    /**
     * Holds the fragment meant to be on screen; each click handler overwrites it before calling
     * initiateFragmentView, which reads it.
     */
    internal var fragment: Fragment? = null
    lateinit var  tvNearby : TextView
    lateinit var  tvMatch : TextView
    lateinit var  ivUser : ImageView
    lateinit var  ivHeart : ImageView
    /**
     * Set on the first back press and cleared by a delayed task, so exiting needs two presses
     * inside that window.
     */
    internal var doubleBackToExitPressedOnce = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_main)
        mManager = supportFragmentManager
        fragment = Match()
        mContext = applicationContext
        if (fragment != null) {
            // replace leaves only this fragment in content_main, so later swaps never stack
            // fragments on top of each other.
            supportFragmentManager.beginTransaction().replace(R.id.content_main, fragment!!).commit()
        }

        // Declared inside onCreate so the click listeners below can share it; it puts whatever
        // fragment currently holds into content_main, so callers must assign fragment first.
        fun initiateFragmentView() {
            if (fragment != null) {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.content_main, fragment as Fragment).commit()
            }
        }
        setSupportActionBar( findViewById(R.id.toolbar));
        // Inflated with no parent and then added to the toolbar; the four controls below are
        // looked up inside this view, not in the activity layout.
        val mCustomView = this@HomeMainActivity.layoutInflater.inflate(R.layout.actionlayout_home, null)
        findViewById<Toolbar>(R.id.toolbar).addView(mCustomView)
        tvNearby = mCustomView.findViewById(R.id.tvNearby)
        tvMatch = mCustomView.findViewById(R.id.tvMatch)
        ivUser = mCustomView.findViewById(R.id.ivUser)
        ivHeart = mCustomView.findViewById(R.id.ivHeart)
        // Match is the fragment shown at start, so its label starts highlighted.
        tvMatch.setTextColor(this@HomeMainActivity.resources.getColor(R.color.hometitlecolor))
        tvNearby.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // A new instance on every tap, so state from an earlier Nearby fragment is not
                // carried over.
                fragment = Nearby()
                initiateFragmentView()
                tvNearby.setTextColor(this@HomeMainActivity.resources.getColor(R.color.hometitlecolor))
                tvMatch.setTextColor(this@HomeMainActivity.resources.getColor(R.color.hometoptextcolor))
                ivHeart.setColorFilter(this@HomeMainActivity.resources.getColor(R.color.hometoptextcolor))
            }
        })
        tvMatch.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                fragment = Match()
                initiateFragmentView()
                tvMatch.setTextColor(this@HomeMainActivity.resources.getColor(R.color.hometitlecolor))
                tvNearby.setTextColor(this@HomeMainActivity.resources.getColor(R.color.hometoptextcolor))
                ivHeart.setColorFilter(this@HomeMainActivity.resources.getColor(R.color.hometoptextcolor))

            }
        })
        ivHeart.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                fragment = Chat()
                initiateFragmentView()
                tvMatch.setTextColor(this@HomeMainActivity.resources.getColor(R.color.hometoptextcolor))
                tvNearby.setTextColor(this@HomeMainActivity.resources.getColor(R.color.hometoptextcolor))
                ivHeart.setColorFilter(this@HomeMainActivity.resources.getColor(R.color.hometitlecolor))

            }
        })
    }

    /**
     * Not referenced in this class; its single View parameter fits a click handler named from a
     * layout file.
     */
    fun onUserProfile(view: View){
        startActivity(Intent(this@HomeMainActivity, ProfileActivity::class.java))
    }

    override fun onBackPressed() {
        // A second press while the flag is still set: the HOME category intent brings the launcher
        // forward, and finish then closes this screen.
        if (doubleBackToExitPressedOnce) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        }else{

            // The first press only arms the flag and shows the prompt; the activity stays open.
            this@HomeMainActivity.doubleBackToExitPressedOnce = true

            val snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.mRootMain),"Press again to exit",Snackbar.LENGTH_LONG) .setAction("", null)

            snackbar.setActionTextColor(this@HomeMainActivity
                    .getResources().getColor(R.color.colorAccent))

            val sbView = snackbar.view
            sbView.setBackgroundColor(this@HomeMainActivity
                    .getResources().getColor(R.color.divider))
            // snackbar_text is the id of the message TextView inside the support library's
            // snackbar layout, which is how its color is set.
            val textView = sbView.findViewById(R.id.snackbar_text) as TextView
            textView.setTextColor(this@HomeMainActivity
                    .getResources().getColor(R.color.blacktext))
            snackbar.show()

            // Clears the flag after 2000 ms. For example, presses at 0 s and 1.5 s exit, while
            // presses at 0 s and 2.5 s just show the prompt again.
            Handler().postDelayed({ this@HomeMainActivity.doubleBackToExitPressedOnce = false }, 2000)
        }
    }
}
