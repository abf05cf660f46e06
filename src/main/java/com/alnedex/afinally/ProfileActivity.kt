/*
 * Loads the session user's profile through UserProfilePresenter and fills the screen on success.
 * loadProfile is the single way in: it runs at start, when the gallery returns, and from the
 * edit-details callback. The first profile of the reply is cached in profile; Edit Details needs
 * it before doing anything, and a saved about text updates it in place. The about text goes out
 * through AboutPresenter, both presenters get this activity as their view, and their two progress
 * flows share one dialog field.
 */
package com.alnedex.afinally

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast
import com.alnedex.afinally.Adapter.UserProfileImagesAdapter
import com.alnedex.afinally.MVP.AboutPresenter
import com.alnedex.afinally.MVP.AboutView
import com.alnedex.afinally.MVP.UserProfilePresenter
import com.alnedex.afinally.MVP.UserProfileView
import com.alnedex.afinally.Model.UserProfile
import com.alnedex.afinally.Model.UserProfileImage
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_profile.*

/**
 * The user's own profile: details, photo strip (its add tile opens the gallery), about me, and the
 * ways into edit details and settings.
 */
class ProfileActivity : AppCompatActivity(), UserProfileView, AboutView, UserProfileImagesAdapter.OnItemClickListener {

    // Shared by both progress flows: each show builds a new dialog and each hide dismisses the
    // latest one, so a hide with no earlier show throws.
    private var pDialog: ProgressDialog? = null
    private var mUserProfilePresenter: UserProfilePresenter? = null
    private var mAboutPresenter: AboutPresenter? = null
    // Null until the first successful load; Edit Details does nothing until then.
    private var profile: UserProfile? = null
    private var userid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // setDisplayOptions replaces all flags, so only the custom view is shown.
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setCustomView(R.layout.action_profile)
        userid = SessionManager(applicationContext).userDetails[SessionManager.KEY_ID]

        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<View>(R.id.tvSettings).setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }

        val linearLayoutManager = LinearLayoutManager(this)
        // The photos scroll sideways in one row.
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvImages.layoutManager = linearLayoutManager

        btnSaveAbout.setOnClickListener {
            if (InternetUtility.isInternet(applicationContext)) {
                // Each tap makes a new presenter, and the text is sent as typed, even when empty;
                // offline, the tap does nothing.
                mAboutPresenter = AboutPresenter(this, userid!!, etAbout.text.toString())
                mAboutPresenter!!.callAbout()
            }
        }

        btnEditDetails.setOnClickListener {
            val p = profile ?: return@setOnClickListener
            // The callback is kept in EditUserDetailActivity's companion, so registering it
            // through any instance reaches the screen started below. It carries no distance, so
            // the saved profile is fetched again.
            EditUserDetailActivity().setUserDetailCallack(object : EditUserDetailActivity.OnUserDetailCallack {
                override fun getUpdatedUserInfo(sex: String, sexual_identity: String, status: String, pro: String, interestname: String) {
                    loadProfile()
                }
            })
            val newIntent = Intent(this, EditUserDetailActivity::class.java)
            newIntent.putExtra("interestin", p.Interest)
            newIntent.putExtra("genderdetails", p.sex)
            newIntent.putExtra("sexualidentity", p.sexualIdentity)
            newIntent.putExtra("profession", p.profession)
            newIntent.putExtra("maritalStatus", p.maritalStatus)
            newIntent.putExtra("matchKm", p.matchKm)
            startActivity(newIntent)
        }

        loadProfile()
    }

    private fun loadProfile() {
        if (InternetUtility.isInternet(applicationContext)) {
            // Each call makes a new presenter; offline, nothing is requested and the screen keeps
            // what it already shows.
            mUserProfilePresenter = UserProfilePresenter(this, userid!!)
            mUserProfilePresenter!!.getUserProfile()
        }
    }

    private fun showProfile(p: UserProfile) {
        // A name and an age of 27 become "<name>, 27".
        tvName.text = p.name + ", " + p.age
        tvCity.text = p.city
        tvProfession.text = p.profession
        tvGender.text = p.sex
        tvIdentity.text = p.sexualIdentity
        tvStatus.text = p.maritalStatus
        tvInterest.text = "Looking For : " + p.Interest
        tvDistance.text = "Distance : " + p.matchKm
    }

    /**
     * The gallery may have changed the photos, so the profile is fetched again on return.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result counts, even when the gallery was cancelled or left with back, since only the
        // request code is checked.
        if (requestCode == 1) loadProfile()
    }

    // Add tile of the photo strip.
    override fun onItemClick() {
        // Code 1 is the one onActivityResult reloads on.
        startActivityForResult(Intent(this, GalleryViewActivity::class.java), 1)
    }

    override fun showUserProfileViewProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog!!.setMessage("Loading Profile..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideUserProfileViewProgressBar() {
        pDialog!!.dismiss()
    }

    override fun onUserProfileViewSuccess(user: ArrayList<UserProfile>) {
        // Only the first profile is used, and an empty list makes this throw.
        val p = user[0]
        profile = p
        showProfile(p)
        etAbout.setText(p.aboutMe)
        // Every space becomes %20, so "my pic.jpg" loads as "my%20pic.jpg".
        val profilePic = (CommonUtilities.IMAGE_BASE_URL_NEW + p.ProfileImage).replace(" ".toRegex(), "%20")
        Picasso.with(this).load(profilePic).placeholder(R.drawable.user_image).into(ivProfile)
        // Row 0 of the adapter is the add tile and never shows mImage[0], so a blank entry goes
        // first.
        val images = ArrayList<UserProfileImage>()
        images.add(UserProfileImage("", ""))
        // Profile image k therefore sits at adapter position k+1; with no images, the strip holds
        // only the add tile.
        images.addAll(p.Images)
        // A new adapter on each load replaces the previous one.
        rvImages.adapter = UserProfileImagesAdapter(this, images, this)
    }

    override fun onUserProfileViewError() {
        Toast.makeText(this, "Could not load the profile", Toast.LENGTH_SHORT).show()
    }

    override fun onUserProfileViewFail() {
        Toast.makeText(this, "Could not load the profile", Toast.LENGTH_SHORT).show()
    }

    override fun showAboutViewProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog!!.setMessage("Please Wait..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideAboutViewProgressBar() {
        pDialog!!.dismiss()
    }

    override fun onAboutViewSuccess(success: String?, message: String?) {
        // Keeps the cached profile in step with the saved text without fetching it again.
        profile?.aboutMe = etAbout.text.toString()
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onAboutViewError() {
        Toast.makeText(this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show()
    }

    override fun onAboutViewFail(message: String?) {
        // The dialog's only button just closes it.
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok") { _, _ -> }
                .show()
    }
}
