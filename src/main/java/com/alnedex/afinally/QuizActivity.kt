/*
 * Collects a new user's profile answers (sex, marital status, sexual identity and a set of dating
 * interests) and submits them through AddUserPersonalDetailPresenter. onCreate wires click
 * listeners that store a code in a field and tint the pressed button pink while resetting the
 * other buttons in its group to white. When InternetUtility reports a connection, it also asks
 * DatingInterestPresenter for the interest list. The presenters report back through the
 * DatingInterestView and UserPersonalDetailView methods: the interest callback fills the
 * horizontal RecyclerView, and btnContinue later reads each item's isSelected flag from that same
 * list. A successful submit opens HomeMainActivity and stores the user id as the login session.
 */
package com.alnedex.afinally

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.alnedex.afinally.Adapter.DatingInterestAdapter
import com.alnedex.afinally.MVP.AddUserPersonalDetailPresenter
import com.alnedex.afinally.MVP.DatingInterestPresenter
import com.alnedex.afinally.MVP.DatingInterestView
import com.alnedex.afinally.MVP.UserPersonalDetailView
import com.alnedex.afinally.Model.DatingInterestDetail
import kotlinx.android.synthetic.main.activity_quiz.*

class QuizActivity : AppCompatActivity(), UserPersonalDetailView, DatingInterestView {

    // Read from the launching intent's "userIdSession" extra; the continue handler and
    // onUserPersonalSuccess both apply !! to it, so starting this activity without that extra
    // makes those paths throw.
    private var userIdSession : String? = null
    // Shared by both progress flows: each show call replaces it with a new dialog and each hide
    // call dismisses the latest one, so a hide before any show throws on the uninitialized
    // lateinit.
    private lateinit var pDialog: ProgressDialog
    private lateinit var mContext: Context
    private var mUserPersonalDetail: AddUserPersonalDetailPresenter? = null
    private var mInterestPresenter: DatingInterestPresenter? = null
    private var mQuizInterest: ArrayList<DatingInterestDetail>? = null
    // Toggle flags that the selection click listeners in onCreate read and reassign, one per
    // button or group.
    var a_straight: Boolean? = true
    var b_lesb: Boolean? = true
    var c_bisex: Boolean? = true
    var d_gender: Boolean? = true
    var e_gendermale: Boolean? = true
    var f_statusMarried: Boolean? = true
    var f_statusSingle: Boolean? = true
    // Code for btnWoman ("1") or btnMan ("0"); it stays null until one is pressed, and the
    // continue check rejects null.
    var sex : String?=null
    // Code for btnMarried ("1") or btnSingle ("0"); it is null until one is pressed.
    var marital_status: String? = null
    // Code "0" for Straight, "1" for Lesbian or "2" for Bisexual; the matching label goes into
    // interest, which is not part of the submitted request.
    var sexual_identity: String? = null
    internal lateinit var session: SessionManager
    // Comma-separated ids of the selected interests, rebuilt on each continue click and sent as
    // one string.
    var interestId : String =""
    var interest: String? = null
    // Assigned only in onDatingInterestSuccess, so it has no value until the interest list has
    // loaded.
    private lateinit var mDatingInterestAdapter: DatingInterestAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Lets the layout extend under the status bar with stable insets; the bar stays visible
        // because SYSTEM_UI_FLAG_FULLSCREEN is not included.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        // Session Manager
        session = SessionManager(applicationContext)

        userIdSession = intent.getStringExtra("userIdSession")

        // Each selection handler stores its code, paints its own button #ffcdcd and sets the other
        // buttons in its group to white, so the highlighted button matches the stored code.
        btnWoman.setOnClickListener {
            sex = "1"
            d_gender = true

            if (d_gender==true){
                btnWoman.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                btnMan.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                d_gender = false
            } else {
                btnWoman.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                d_gender = true
            }
        }

        btnMan.setOnClickListener {
            sex = "0"
            if (e_gendermale == true) {
                btnMan.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                btnWoman.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                e_gendermale == false
            } else {
                btnWoman.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                e_gendermale = true
            }
        }

        btnMarried.setOnClickListener {
            marital_status = "1"
            f_statusMarried = true

            if (f_statusMarried==true){
                btnMarried.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                btnSingle.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                f_statusMarried = false
            } else {
                btnSingle.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                f_statusMarried = true
            }
        }

        btnSingle.setOnClickListener {
            marital_status = "0"
            f_statusSingle = true

            if (f_statusSingle==true) {
                btnSingle.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                btnMarried.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                f_statusSingle = false
            } else {
                btnMarried.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                f_statusSingle = true
            }
        }

        // Horizontal list of interests; it stays empty until onDatingInterestSuccess sets its
        // adapter.
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvquiz.layoutManager = linearLayoutManager
        rvquiz.isNestedScrollingEnabled = true
        rvquiz.setHasFixedSize(true)


        // The three identity buttons form one group: each press stores both the server code and
        // the label, and highlights only the pressed button.
        fabStraight.setOnClickListener {
            a_straight = true
            interest = "Straight"
            sexual_identity = "0"

            if(a_straight==true){
                fabStraight.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                fabLesbian.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                fabBisexual.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                a_straight = false
            } else{
                fabStraight.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                a_straight = true
            }
        }

        fabLesbian.setOnClickListener {

            interest = "Lesbian"
            sexual_identity = "1"
            b_lesb = true

            if (b_lesb==true){
                fabLesbian.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                fabStraight.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                fabBisexual.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                b_lesb = false
            } else {
                fabLesbian.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                b_lesb = true
            }

        }

        fabBisexual.setOnClickListener {
            interest = "Bisexual"
            sexual_identity = "2"
            c_bisex=true

            if (c_bisex==true) {
                fabBisexual.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                fabStraight.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                fabLesbian.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                c_bisex = false
            } else {
                fabBisexual.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                c_bisex = true
            }

        }

        // A local captured by the continue lambda; Kotlin lets the lambda reassign it, and the
        // handler resets it to 0 at the start of each click.
        var interestCount : Int? = 0

        btnContinue.setOnClickListener {
            // Rebuild the comma-separated id list from scratch on every click
            interestCount = 0
            interestId = ""
            // mQuizInterest is only set in onDatingInterestSuccess; before the interest list has
            // loaded no interest is selected, and the dialog below asks for one.
            for (selectInterest in mQuizInterest.orEmpty()){
                if (selectInterest.isSelected) {
                    interestCount = interestCount?.plus(1)
                    // The first selected id is added without a separator and each later one with a
                    // leading comma, so selected ids 3, 7 and 9 give "3,7,9".
                    if (interestCount!!>1) {
                        interestId = interestId + "," + selectInterest.id
                    } else {
                        interestId += selectInterest.id
                    }
                }
            }

            // All four answers are required; if any is missing, a dialog that only Ok can close is
            // shown and nothing is sent.
            if(TextUtils.isEmpty(sex) || TextUtils.isEmpty(sexual_identity) || TextUtils.isEmpty(interestId) || TextUtils.isEmpty(marital_status)){
                AlertDialog.Builder(this@QuizActivity)
                        .setMessage("Please Select Appropriate Option")
                        .setCancelable(false)
                        .setPositiveButton("Ok") { dialog, which -> dialog.dismiss() }
                        .show()
            }else {
                // With no connection the click does nothing and shows no message.
                if(InternetUtility.isInternet(applicationContext)) {
                    // A new presenter is built for each submit from the current answers; the !!
                    // calls are safe for the answers only because the check above has just passed.
                    mUserPersonalDetail = AddUserPersonalDetailPresenter(this@QuizActivity, this.userIdSession!!, sex!!, sexual_identity!!, interestId, marital_status!!)
                    mUserPersonalDetail!!.callUserPersonalDetails()
                }
            }
        }

        // The interest list is requested once, here; getAllInterest checks the connection again.
        // When offline, no interests can be selected, so continue cannot pass validation.
        if(InternetUtility.isInternet(applicationContext)){
            getAllInterest()
        }


    }

    private fun getAllInterest() {
        if(InternetUtility.isInternet(applicationContext)) {
            mInterestPresenter = DatingInterestPresenter(this)
            mInterestPresenter!!.callInterest()
        }
    }

    // Creates a new non-cancelable dialog each time; hideDatingInterestProgressBar dismisses it
    // through the shared pDialog.
    override fun showDatingInterestProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog.setMessage("Loading Interest..")
        pDialog.isIndeterminate = false
        pDialog.setCancelable(false)
        pDialog.show()
    }

    override fun hideDatingInterestProgressBar() {
        pDialog.dismiss()
    }

    // The continue handler reads isSelected from these same DatingInterestDetail objects that the
    // adapter shows, so it sees the current selection state of the displayed list.
    override fun onDatingInterestSuccess(datinginterest: ArrayList<DatingInterestDetail>) {
        mQuizInterest = datinginterest
        mDatingInterestAdapter = DatingInterestAdapter(applicationContext,datinginterest)
        rvquiz.adapter = mDatingInterestAdapter
    }

    override fun onDatingInterestError() {

    }

    // Shows the presenter's message; Ok only closes the dialog, and the interest list stays empty.
    override fun onDatingInterestFail(message: String) {
        AlertDialog.Builder(this@QuizActivity)
                .setMessage(message)
                .setPositiveButton("Ok") { _, _ -> }
                .show()
    }

    // Uses the same pDialog field as the interest loader, so this overwrites any earlier dialog
    // reference.
    override fun showUserPersonalProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog.setMessage("Please Wait..")
        pDialog.isIndeterminate = false
        pDialog.setCancelable(false)
        pDialog.show()
    }

    override fun hideUserPersonalProgressBar() {
        pDialog.dismiss()
    }

    // The home screen is started before the session is saved; both steps depend on userIdSession
    // being non-null.
    override fun onUserPersonalSuccess(success: String, message: String) {
        startActivity(Intent(this@QuizActivity, HomeMainActivity::class.java))
        session.createLoginSession(userIdSession!!)
    }

    override fun onUserPersonalError() {
    }

    // Shows the failure message; the answers stay in their fields, so the user can press continue
    // again.
    override fun onUserPersonalFail(message: String) {
        AlertDialog.Builder(this@QuizActivity)
                .setMessage(message)
                .setPositiveButton("Ok") { _, _ -> }
                .show()
    }

    // Up navigation closes this activity directly, then returns the superclass result.
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }

}
