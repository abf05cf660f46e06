/*
 * Collects a phone number for a user arriving with Facebook-related extras and asks
 * UserFbOtpPresenter to send an OTP to it. The activity implements UserFbOtpView, so the presenter
 * calls back into it to show and hide a progress dialog and to report success or failure. The
 * extras read in onCreate are kept in fields and, on success, forwarded to OtpVerificationActivity
 * together with the id held in the session.
 */
package com.alnedex.afinally

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.alnedex.afinally.MVP.UserFbOtpPresenter
import com.alnedex.afinally.MVP.UserFbOtpView

class OtpFbMobileActivity : AppCompatActivity(), UserFbOtpView {

    internal var cancel = false
    internal var focusView: View? = null
    private var uid: String? = null
    internal lateinit var session: SessionManager
    private var pDialog: ProgressDialog? = null
    private var mUserFbOtpPresenter: UserFbOtpPresenter? = null
    private var unew : String? = null
    private var uidfb : String? = null
    private var username : String? = null
    private var userId : String? = null
    private var uidemail : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_fb_mobile)
        session = SessionManager(applicationContext)
        // uid comes from the stored session under SessionManager.KEY_ID, not from the starting
        // intent.
        val user = session.userDetails
        uid = user[SessionManager.KEY_ID]
         // Each extra is null if the starting intent lacked it; only userId is later forced
         // non-null.
         unew = intent.getStringExtra("usernew")
        uidfb = intent.getStringExtra("userIdFB")
        uidemail = intent.getStringExtra("uidemail")
        username = intent.getStringExtra("username")
        userId = intent.getStringExtra("userid")

        findViewById<Button>(R.id.btnSubmit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val phoneNumber = findViewById<EditText>(R.id.etPhnum).text.toString()

                // Empty input is checked first, then length: "12345" gets error_invalid_phoneno,
                // while "9876543210" passes on to the request.
                if (TextUtils.isEmpty(phoneNumber)) {
                    findViewById<EditText>(R.id.etPhnum).requestFocus()
                    findViewById<EditText>(R.id.etPhnum).error = getString(R.string.error_field_required)
                    focusView = findViewById<EditText>(R.id.etPhnum)
                    cancel = true
                } else if (isPhonenumberInvalid(phoneNumber)) {
                    findViewById<EditText>(R.id.etPhnum).requestFocus()
                    findViewById<EditText>(R.id.etPhnum).error = getString(R.string.error_invalid_phoneno)
                    focusView = findViewById<EditText>(R.id.etPhnum)
                    cancel = true
                }else{
                    // The request is sent only when the connectivity check passes; otherwise the
                    // click shows nothing.
                    if (InternetUtility.isInternet( applicationContext)) {
                        // A new presenter is built on each valid submit with the "userid" extra;
                        // the !! throws if the starting intent had none.
                        mUserFbOtpPresenter = UserFbOtpPresenter(this@OtpFbMobileActivity,userId!!,phoneNumber)
                       mUserFbOtpPresenter!!.callUserFbOtp()
                    }
                }

            }
        })

    }
    /**
     * Only length is checked: fewer than 10 characters is invalid, so any string of 10 or more
     * characters passes, digits or not.
     */
    private fun isPhonenumberInvalid(phonenumber : String): Boolean{
        return phonenumber.length < 10
    }

    /**
     * A new dialog on each call; it is not cancelable, so the user cannot dismiss it while the
     * request runs.
     */
    override fun showUserFbOtpProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog!!.setMessage("Please Wait..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideUserFbOtpProgressBar() {
        // Depends on showUserFbOtpProgressBar having run first, since pDialog is null until then.
        pDialog!!.dismiss()
    }

    override fun onUserFbOtpSuccess(success: String, message: String) {
        // This screen is not finished, so it stays on the back stack behind the verification
        // screen.
        val newIntent = Intent(this@OtpFbMobileActivity, OtpVerificationActivity::class.java)
        // The session id goes under "userId" and the "userid" extra under "userid"; both keys are
        // set on the new intent.
        newIntent.putExtra("userId",uid)
        newIntent.putExtra("usernew", unew)
        newIntent.putExtra("userIdFB",uidfb)
        newIntent.putExtra("uidemail",uidemail)
        newIntent.putExtra("username",username)
        newIntent.putExtra("userid",userId)
        startActivity(newIntent)


    }

    override fun onUserFbOtpError() {
    }

    /**
     * Shows the message in a dialog whose OK button only closes it; the user can then change the
     * number and submit again.
     */
    override fun onUserFbOtpFail(message: String) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok") { _, _ ->
                }
                .show()
    }
}
