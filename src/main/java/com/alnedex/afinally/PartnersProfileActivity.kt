/*
 * Shows one partner's profile from the launching intent's extras and pages through their photo
 * gallery. onCreate fills the text views from those extras and, only when InternetUtility reports
 * a connection, builds UserProfileDetailsPresenter with the partner id and asks it for the
 * gallery. Results come back through the UserProfileDetailsView callbacks, where onSuccess binds
 * the list to the pager and its indicator.
 */
package com.alnedex.afinally

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatDrawableManager
import android.view.WindowManager

import com.alnedex.afinally.Adapter.ImagePagerAdapter
import com.alnedex.afinally.MVP.UserProfileDetailsPresenter
import com.alnedex.afinally.MVP.UserProfileDetailsView
import com.alnedex.afinally.Model.UserProfileDetails

import android.app.ProgressDialog
import kotlinx.android.synthetic.main.activity_partners_profile.*

class PartnersProfileActivity : AppCompatActivity(), UserProfileDetailsView {




    companion object {
        /**
         * Holds the latest gallery list from onSuccess and is shared by every instance of this
         * screen. Reading it before any onSuccess has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var  imageUlrList : ArrayList<UserProfileDetails>

    }

    private lateinit var id: String

    override fun showProgressBar() {
        // A new dialog is created on each call, so hideProgressBar dismisses only the most recent
        // one.
        pDialog = ProgressDialog(this)
        pDialog!!.setMessage("Loading Photoes..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideProgressBar() {
        // Throws NullPointerException if showProgressBar has not run first, because pDialog starts
        // as null.
        pDialog!!.dismiss()
    }

    override fun onSuccess(userDetails: ArrayList<UserProfileDetails>) {
        imageUlrList = userDetails
        mViewSlidingImageAdapter = ImagePagerAdapter(this, imageUlrList)
        viewpagerPartner.adapter = mViewSlidingImageAdapter
        // Attaching the indicator to the pager lets it follow the pages of the adapter set just
        // above.
        pageIndicatorView.viewPager = viewpagerPartner

    }

    override fun onError() {

    }

    override fun onFail() {

    }

    internal var mViewSlidingImageAdapter: ImagePagerAdapter? = null

    private var name: String? = null
    private var about: String? = null
    internal lateinit var session: SessionManager
    private var sex: String? = null
    private var profession: String? = null
    private var city: String? = null
    private var interest: String? = null
    private var sexualIdentity: String? = null
    private var maritalStatus: String? = null
    private var age: String? = null
    private var pDialog: ProgressDialog? = null
    private var mUserProfileDetailPresenter: UserProfileDetailsPresenter? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_partners_profile)


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            // From API 21 this flag is needed for the transparent statusBarColor below to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }

        val backArrow = getResources().getDrawable(R.drawable.back)
        // SRC_ATOP tints only the arrow's opaque pixels, keeping its shape.
        backArrow.setColorFilter(resources.getColor(R.color.textor), PorterDuff.Mode.SRC_ATOP)
        // Throws if the activity's theme provides no support action bar.
        supportActionBar!!.setHomeAsUpIndicator(backArrow)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        session = SessionManager(applicationContext)
        sex = intent.getStringExtra("sex")
        profession = intent.getStringExtra("profession")
        name = intent.getStringExtra("name")
        city = intent.getStringExtra("city")
        // The extra is assigned to a non-null String, so a missing "id" extra fails here at
        // runtime.
        id = intent.getStringExtra("id")
        age = intent.getStringExtra("age")
        about = intent.getStringExtra("about")
        interest = intent.getStringExtra("interest")
        sexualIdentity = intent.getStringExtra("sexualidentity")
        maritalStatus = intent.getStringExtra("maritalStatus")




        tvProfession.text = profession
        tvGender.text = sex
        tvName.text = name
        tvCity!!.text = city
        // A missing "interest" extra shows "Looking For : null".
        tvLookingFor.text = "Looking For : " + interest
        tvAbout.text = about
        tvAge.text = age
        tvInterest.text = sexualIdentity
        tvStatus.text = maritalStatus

        // Offline, no presenter is created, so no dialog appears and the pager gets no adapter.
        if (InternetUtility.isInternet(applicationContext))
        {
            mUserProfileDetailPresenter = UserProfileDetailsPresenter(this, id)
            this.mUserProfileDetailPresenter?.callGalleryDetails()
        }

        // The nullable equals returns false for null, so a missing or unrecognised sex, such as
        // "woman", gets the female icon.
        val genderdrawable: Drawable = AppCompatDrawableManager.get().getDrawable(this,if (sex.equals("Man")) R.drawable.ic_male else R.drawable.ic_female)
        tvGender.setCompoundDrawablesWithIntrinsicBounds(genderdrawable, null, null, null)

        val interestdrawable: Drawable = AppCompatDrawableManager.get().getDrawable(this,R.drawable.ic_female_straight)
        tvInterest.setCompoundDrawablesWithIntrinsicBounds(interestdrawable, null, null, null)

        val statusdrawable: Drawable = AppCompatDrawableManager.get().getDrawable(this,R.drawable.ic_rings)
        tvStatus.setCompoundDrawablesWithIntrinsicBounds(statusdrawable, null, null, null)

        // A value other than "Man" or "Woman" keeps the layout's own label text.
        if (sex.equals("Man"))
        {
            tvAboutPartner.text = "About Him  :"
        }
        if (sex.equals("Woman"))
        {
            tvAboutPartner.text = "About Her :"
        }


    }

    override fun onSupportNavigateUp(): Boolean {
        // The screen is finished before the superclass handles the up navigation.
        finish()
        return super.onSupportNavigateUp()
    }
}
