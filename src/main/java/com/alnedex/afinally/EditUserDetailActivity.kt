/*
 * Lets the signed-in user edit their gender, sexual identity, marital status, profession, match
 * distance and dating interests, then sends the changes to the server. onCreate reads the current
 * values from the launching intent, turns each label into a numeric code, highlights the matching
 * button and starts loading the interest list through DatingInterestPresenter. That presenter
 * calls back into onDatingInterestSuccess, which stores the list and binds it to the horizontal
 * list view. The Update button reads the selected entries from that stored list, validates the
 * text fields and hands everything to UpdateUserPresenter. On success the static callback receives
 * the new values, and the screen closes once the message is confirmed.
 */
package com.alnedex.afinally

import android.app.ProgressDialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.alnedex.afinally.Adapter.DatingInterestEditUserAdapter
import com.alnedex.afinally.MVP.DatingInterestPresenter
import com.alnedex.afinally.MVP.DatingInterestView
import com.alnedex.afinally.MVP.UpdateUserPresenter
import com.alnedex.afinally.MVP.UpdateUserView
import com.alnedex.afinally.Model.DatingInterestDetail
import kotlinx.android.synthetic.main.activity_edit_user_detail.*

class EditUserDetailActivity : AppCompatActivity(), DatingInterestView, UpdateUserView{
    // Shared by the update flow and the interest-loading flow: each show method creates a new
    // dialog here, and each hide dismisses whichever one was created last, so a hide must follow a
    // show.
    private lateinit var pDialog: ProgressDialog
    private lateinit var mDatingInterestEditUserAdapter: DatingInterestEditUserAdapter
    private var mInterestPresenter: DatingInterestPresenter? = null
    private var mUpdatePresenter: UpdateUserPresenter? = null
    // Null until onDatingInterestSuccess stores the list from the server; the Update handler reads
    // isSelected from these same entries.
    private var mDatingInterest: ArrayList<DatingInterestDetail>? = null
    internal var cancel = false
    internal var focusView: View? = null
    internal lateinit var session: SessionManager
    // Read from the session in onCreate and unwrapped with !! when the update is sent, so a
    // session without an id fails at that point.
    var userid:String?=null
    // Starts as the intent's interestin extra and is passed to the adapter when the list loads;
    // the identity buttons overwrite it with Straight, Lesbian or Bisexual.
    var interest: String = ""
    lateinit var gender:String
    // sex, sexual_identity and status are the coded choices sent to the server, and Update will
    // not send while any of them is empty. sex is 0 for Man and 1 for Woman; sexual_identity is 0
    // for Straight, 1 for Lesbian and 2 for Bisexual; status is 0 for Single and 1 for Married.
    var sex:String = ""
    var sexual_identity:String?=null
    var status:String = ""
    var profession:String?=null

    // Comma-joined ids and names of the selected interests, cleared and rebuilt on every Update
    // press; interestId goes to the server and interestName goes to the callback.
    var interestId :String = ""
    var interestName : String = ""

    // Per-button toggle flags, all starting true; each click handler sets or reads its own flag to
    // choose between highlighting and clearing.
    var d_gender:Boolean?=true
    var e_gendermale:Boolean?=true
    var a_straight :Boolean?=true
    var b_lesb:Boolean?=true
    var c_bisex:Boolean?=true
    var f_statusMarried:Boolean?=true
    var f_statusSingle:Boolean?=true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_user_detail)
        val backArrow = resources.getDrawable(R.drawable.back)
        backArrow.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        session = SessionManager(applicationContext)
        val user = session.userDetails
        userid = user[SessionManager.KEY_ID]
        // getStringExtra returns a platform type, and assigning it to the non-null interest means
        // the launching intent must supply interestin.
        interest = intent.getStringExtra("interestin")
        var genderdetails = intent.getStringExtra("genderdetails")
        val sexualidentity = intent.getStringExtra("sexualidentity")
        val prof = intent.getStringExtra("profession")
        val maritalstatus = intent.getStringExtra("maritalStatus")
        val km = intent.getStringExtra("matchKm")


        // Preselects from the intent. A label that matches none of the options leaves the code
        // empty and no button highlighted, and Update is then blocked until the user picks one.
        if (genderdetails == "Woman"){
            sex = "1"
            btnWoman.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
        }

        if (genderdetails == "Man") {
            sex = "0"
            btnMan.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
        }

        if (sexualidentity == "Straight"){
            sexual_identity ="0"
            fabStraight.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
        }
        if (sexualidentity == "Lesbian") {
            sexual_identity ="1"
            fabLesbian.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
        }
        if (sexualidentity == "Bisexual"){
            sexual_identity ="2"
            fabBisexual.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
        }

        if (maritalstatus == "Single") {
            status = "0"
            btnSingle.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
        }

        if (maritalstatus == "Married") {
            status = "1"
            btnMarried.backgroundTintList= ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
        }
        // Both text fields start with the intent's values; Update reads them back as they are when
        // it is pressed.
        profession = prof
        etProf.setText(profession)
        etKm.setText(km)
        // Each choice button stores its code, highlights itself in pink and resets its partner to
        // white, so only one of the pair shows as chosen.
        btnWoman.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                genderdetails = "Woman"
                sex = "1"
                Log.e("sex",sex)
                d_gender=true
                if (d_gender==true){
                    btnWoman.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                    btnMan.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                    d_gender=false
                }else{
                    btnWoman.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                    d_gender=true

                }
            }
        })

        btnMan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                genderdetails = "Man"
                sex = "0"
                Log.e("sex",sex)
                if (e_gendermale==true){
                    btnMan.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                    btnWoman.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                    e_gendermale == false
                }else{
                    btnWoman.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                    e_gendermale= true
                }
            }
        })

        btnMarried.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                status = "1"

                f_statusMarried=true
                if (f_statusMarried==true){
                    btnMarried.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                    btnSingle.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))

                    f_statusMarried=false
                }else{
                    btnSingle.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                    f_statusMarried=true
                }
            }
        })

        btnSingle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                status = "0"

                f_statusSingle=true
                if (f_statusSingle==true){
                    btnSingle.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                    btnMarried.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))

                    f_statusSingle=false
                }else{
                    btnMarried.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                    f_statusSingle=true
                }
            }
        })


        // The three identity buttons work as a group: a click stores the code and the label,
        // highlights the clicked button and resets the other two to white.
        fabStraight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                a_straight=true
                interest = "Straight"
                sexual_identity = "0"
                if (a_straight==true){
                    fabStraight.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                    fabLesbian.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                    fabBisexual.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))

                    a_straight=false
                }else{
                    fabStraight.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                    a_straight=true
                }
                Log.e("sexual",sexual_identity)
            }

        })

        fabBisexual.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                interest = "Bisexual"
                sexual_identity = "2"
                c_bisex=true
                if (c_bisex==true){
                    fabBisexual.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                    fabStraight.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                    fabLesbian.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                    c_bisex=false
                }else{
                    fabBisexual.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                    c_bisex=true

                }
                Log.e("sexual",sexual_identity)
            }

        })
        fabLesbian.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                interest = "Lesbian"
                sexual_identity = "1"
                b_lesb=true
                if (b_lesb==true){
                    fabLesbian.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#ffcdcd"))
                    fabStraight.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                    fabBisexual.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                    b_lesb=false
                }else{
                    fabLesbian.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                    b_lesb=true
                }
                Log.e("sexual",sexual_identity)
            }

        })



        // Scroll the form to its bottom shortly after a field gains focus, so it stays visible above the keyboard
        etProf.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            slView.postDelayed(object : Runnable {
                override fun run() {
                    // Worked example: a last-child bottom of 1500 plus a padding of 20 gives 1520.
                    // With scrollY 300 and height 1000, delta is 220, so the view scrolls down 220
                    // pixels to show the end of the form.
                    val lastChild: View = slView.getChildAt(slView.getChildCount() - 1)
                    val bottom: Int = lastChild.getBottom() + slView.getPaddingBottom()
                    val sy: Int = slView.getScrollY()
                    val sh: Int = slView.getHeight()
                    val delta = bottom - (sy + sh)
                    slView.smoothScrollBy(0, delta)
                }
            }, 200)
        }


        // Uses the same delayed scroll as the profession field.
        etKm.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            slView.postDelayed(object : Runnable {
                override fun run() {
                    val lastChild: View = slView.getChildAt(slView.getChildCount() - 1)
                    val bottom: Int = lastChild.getBottom() + slView.getPaddingBottom()
                    val sy: Int = slView.getScrollY()
                    val sh: Int = slView.getHeight()
                    val delta = bottom - (sy + sh)
                    slView.smoothScrollBy(0, delta)
                }
            }, 200)
        }



        // Locals captured by the Update listener. Both counters rise together, so a value above 1
        // means an earlier selection has already been appended.
        var count : Int? = 0
        var countName : Int? = 0

        btnUpdate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                count = 0
                countName = 0
                interestId = ""
                interestName = ""
                // mDatingInterest is set only by onDatingInterestSuccess; before the interest list
                // has loaded, Update does nothing, so the saved interests are kept.
                for (selectInterest in mDatingInterest ?: return) {
                    if (selectInterest.isSelected) {
                        count = count?.plus(1)
                        countName = countName?.plus(1)
                        // Only the first selected entry is added without a comma: selecting ids 3
                        // and 7 gives 3,7, and the names are joined the same way.
                        if (count!! > 1 || countName!! > 1){
                            interestId += "," + selectInterest.id
                            interestName += "," + selectInterest.name
                        }else{
                            interestId += selectInterest.id
                            interestName += selectInterest.name
                        }

                    }
                }
                val prof = etProf.text.toString()
                val km = etKm.text.toString()

                // The checks run in order and stop at the first failure: empty profession, then
                // empty distance, then any missing coded choice. That last case only shows a
                // dialog and moves focus nowhere.
                if (TextUtils.isEmpty(prof)) {
                    etProf.requestFocus()
                    etProf.setError(getString(R.string.error_field_required))
                    focusView = etProf
                    cancel = true
                }else if (TextUtils.isEmpty(km)) {
                    etKm.requestFocus()
                    etKm.setError(getString(R.string.error_field_required))
                    focusView = etKm
                    cancel = true
                }
                else if (TextUtils.isEmpty(sex) || TextUtils.isEmpty(sexual_identity) || TextUtils.isEmpty(status) ) {
                    AlertDialog.Builder(this@EditUserDetailActivity)
                    .setMessage("Update Details")
                            .setPositiveButton("Ok") { dialog, which ->

                    }
                            .show()
                }
                else{

                    // Without a connection the press does nothing. A new presenter is built on
                    // each press with the current values.
                    if (InternetUtility.isInternet(applicationContext)) {
                        mUpdatePresenter = UpdateUserPresenter(this@EditUserDetailActivity, userid!!, sex, sexual_identity!!, status, interestId, prof, km)
                        mUpdatePresenter!!.callUpdateUserDetails()

                    }

                }


            }
        })



        // The interest list scrolls horizontally inside the form. Loading starts only after the
        // list view has its layout manager, because the success callback sets the adapter
        // directly.
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvquiz.layoutManager = linearLayoutManager
        rvquiz.isNestedScrollingEnabled = true
        rvquiz.setHasFixedSize(true)
        getAllInterest()

    }

    private fun getAllInterest() {

        // With no connection the list is never requested, so mDatingInterest stays null and no
        // loading dialog appears.
        if (InternetUtility.isInternet(applicationContext)) {
            mInterestPresenter = DatingInterestPresenter(this@EditUserDetailActivity)
            mInterestPresenter!!.callInterest()
        }
    }

    // Static, so it is shared by every instance and outlives the activity that registered it.
    companion object {
        private var onUserDetaisCallback: OnUserDetailCallack? = null
    }

    internal interface OnUserDetailCallack {
        fun getUpdatedUserInfo(sex: String, sexual_identity: String, status: String, pro: String, interestname: String)
    }

    // Must be called before an update succeeds, because onUpdateUserViewSuccess unwraps the
    // callback with !!.
    internal fun setUserDetailCallack(onUserDetailCallack: OnUserDetailCallack) {
        onUserDetaisCallback = onUserDetailCallack
    }

    override fun showUpdateUserViewProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog.setMessage("Please Wait..")
        pDialog.isIndeterminate = false
        pDialog.setCancelable(false)
        pDialog.show()
    }

    override fun hideUpdateUserViewProgressBar() {
        pDialog.dismiss()
    }

    // The profile gets the saved values, and the activity finishes once the message is dismissed.
    override fun onUpdateUserViewSuccess(success: String, message: String) {
        // interestName holds the list built at the last Update press, while the profession is read
        // from the field again at this moment.
        onUserDetaisCallback!!.getUpdatedUserInfo(sex, sexual_identity!!, status, etProf.text.toString(), interestName)
        AlertDialog.Builder(this@EditUserDetailActivity)
        .setMessage(message)
                .setPositiveButton("Ok") { dialog, which ->
            finish()
        }
                .show()
    }

    override fun onUpdateUserViewError() {}

    // Shows the server's message and keeps the form open so the user can change values and press
    // Update again.
    override fun onUpdateUserViewFail(message: String) {
        AlertDialog.Builder(this@EditUserDetailActivity)
        .setMessage(message)
                .setPositiveButton("Ok") { dialog, which ->

        }
                .show()
    }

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

    // The adapter gets the interest label from the intent or from the last identity click.
    // mDatingInterest keeps the same list instance, so Update reads the selection state from the
    // objects the adapter shows.
    override fun onDatingInterestSuccess(datinginterest: ArrayList<DatingInterestDetail>) {
        mDatingInterest = datinginterest
        mDatingInterestEditUserAdapter = DatingInterestEditUserAdapter(applicationContext, datinginterest, interest)
        rvquiz.adapter = mDatingInterestEditUserAdapter


    }

    override fun onDatingInterestError() {

    }

    override fun onDatingInterestFail(message: String) {

    }


    // Closes the screen without sending anything, so unsaved edits are dropped.
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
}
