/*
 * Verifies a one-time code for the user id passed in the launching intent, either typed by the
 * user or taken from a broadcast with the action "verifiybroadcast". Each code goes to a new
 * UserOtpPresenter, which calls back through the UserOtpView methods to show and hide progress and
 * to report success or failure. On success the "usernew" extra decides between opening
 * RegisterAvtarActivity and storing a login session. A two-minute countdown keeps the resend
 * button inactive. A resend runs an AsyncTask that posts the user id, and a successful reply
 * restarts the countdown.
 */
package com.alnedex.afinally

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import com.alnedex.afinally.MVP.UserOtpPresenter
import com.alnedex.afinally.MVP.UserOtpView
import com.alnedex.afinally.receiver.SmsReceiver
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_otp_verification.*
import org.json.JSONException

class OtpVerificationActivity : AppCompatActivity(),UserOtpView {
    private var mUserOtpPresenter: UserOtpPresenter? = null
    private var pDialog: ProgressDialog? = null
    internal var cancel: Boolean=false
    internal var focusView: View? =null
    internal lateinit var session: SessionManager
    private var uidemail: String?=null
    private var userId: String?=null
    private var uidFB: String?=null
    private var username: String?=null
    private var unew:String?=null
    private var timer: CountDownTimer? = null
    private var verifyReceiver: BroadcastReceiver? = null
    /**
     * Registered in onCreate for the system SMS_RECEIVED action and released in onDestroy.
     */
    private val smsReceiver = SmsReceiver()
    private val url_otp_resend = CommonUtilities.BASE_URL + "resend_otp.php"
    internal var jsonParser = JSONParser()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_verification)
        session= SessionManager(applicationContext)

        unew=intent.getStringExtra("usernew")
        uidFB=intent.getStringExtra("userIdFB")
        uidemail=intent.getStringExtra("uidemail")
        username=intent.getStringExtra("username")
        userId=intent.getStringExtra("userid")

        btnVerify.setOnClickListener {
            val otp=etOtpVerify.text.toString()
            // An empty field gets an error and keeps focus, and no request is sent.
            if(TextUtils.isEmpty(otp)) {
               etOtpVerify.requestFocus()
                etOtpVerify.setError(getString(R.string.error_field_required))
                focusView =etOtpVerify
                cancel = true
            } else{
                if (InternetUtility.isInternet(applicationContext)) {
                    // userId comes from the "userid" extra and must be present here, or the
                    // non-null assertion throws.
                    mUserOtpPresenter = UserOtpPresenter(this, userId!!,otp)
                    mUserOtpPresenter!!.callUserOtp()
                }
            }
        }
        btnResend.setOnClickListener {
            if (InternetUtility.isInternet(applicationContext)) {
                // The user id becomes args[0] in doInBackground.
                resendOtp().execute(userId)
            }
        }
        // Starting the countdown at launch keeps resend unavailable for the first two minutes.
        startTimer()
        // Fills in the code delivered by the SMS broadcast and verifies it right away
        verifyReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val verificationCode: String = intent.extras!!.getString("verificationcode")
                etOtpVerify.setText("")
                // The trim drops leading and trailing characters up to and including space, which
                // covers control characters.
                etOtpVerify.setText(verificationCode.trim { it <= ' ' })
                if (InternetUtility.isInternet(applicationContext)) {
                    val otp=etOtpVerify.text.toString()
                    mUserOtpPresenter = UserOtpPresenter(this@OtpVerificationActivity, userId!!,otp)
                    mUserOtpPresenter!!.callUserOtp()
                }
            }
        }
        registerReceiver(verifyReceiver, IntentFilter("verifiybroadcast"))
        registerReceiver(smsReceiver, IntentFilter("android.provider.Telephony.SMS_RECEIVED"))
    }

    // Leaving the screen stops its countdown and its receivers; the SMS one may have gone already.
    override fun onDestroy() {
        super.onDestroy()
        // startTimer runs in onCreate, so timer is set by the time the screen is destroyed.
        timer!!.cancel()
        unregisterReceiver(verifyReceiver)
        try {
            unregisterReceiver(smsReceiver)
        } catch (e: IllegalArgumentException) {
        }
    }
    private fun startTimer(){
        btnResend.isClickable=false
        btnResend.setTextColor(ContextCompat.getColor(this,R.color.introtextcolor))
        // The countdown runs for 120000 ms in total and ticks every 1000 ms.
        timer=object: CountDownTimer(120000,1000){
            internal var secondsLeft=0
            override fun onTick(ms: Long) {
                // Seconds are rounded and the label changes only when the rounded value changes.
                // For example, 119600 ms gives 119.6, which rounds to 120 and shows "Resend( 120
                // )".
                if (Math.round(ms.toFloat() / 1000.0f) != secondsLeft) {
                    secondsLeft = Math.round(ms.toFloat() / 1000.0f)
                    btnResend.text = "Resend( " +secondsLeft +" )"
                }
            }
            override fun onFinish() {
                // Setting enabled back to true undoes the disabling that follows a successful
                // resend.
                btnResend.isClickable=true
                btnResend.text="Resend"
                btnResend.isEnabled=true
                btnResend.setTextColor(ContextCompat.getColor(this@OtpVerificationActivity,R.color.white))
            }
        }
        timer!!.start()

    }
    override fun showUserOtpProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog!!.setMessage("Please Wait..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }
    override fun hideUserOtpProgressBar() {
        // This relies on showUserOtpProgressBar having set pDialog. The resend task writes the
        // same field, so it holds whichever dialog was created last.
        pDialog!!.dismiss()
    }
    override fun onUserOtpSuccess(success: String, message: String) {
        // Only "1" or "0" leads anywhere. A missing extra becomes "null" through toString and
        // matches neither.
        if (unew.toString().equals("1")) {
            val newIntent = Intent(this, RegisterAvtarActivity::class.java)
            // The registration screen gets an empty "userId", and the verified id goes in
            // "userIdSession".
            newIntent.putExtra("userId","")
            newIntent.putExtra("userIdFB",uidFB)
            newIntent.putExtra("uidemail", uidemail)
            newIntent.putExtra("username",username)
            newIntent.putExtra("userIdSession", userId)
            startActivity(newIntent)
        }
        if (unew.toString().equals("0")) {
            // Only existing users get a session stored before going to the home screen.
            session.createLoginSession(userId!!)
            startActivity(Intent(this, HomeMainActivity::class.java))
        }
    }

    override fun onUserOtpError() {

    }

    override fun onUserOtpFail(message: String) {
        android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", DialogInterface.OnClickListener { dialog, button -> }).show()
    }

    /**
     * It is an inner class so it can use pDialog, btnResend, startTimer and onUserOtpFail of the
     * activity.
     */
    inner class resendOtp : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            pDialog = ProgressDialog(this@OtpVerificationActivity)
            pDialog!!.setMessage("Resend Otp..")
            pDialog!!.isIndeterminate = false
            pDialog!!.setCancelable(false)
            pDialog!!.show()
        }

        /**
         * This runs off the main thread. The result is "resend" only when the reply's success
         * field equals 1. Any other value, or a missing or non-numeric field that raises
         * JSONException, gives "Try again".
         */
        override fun doInBackground(vararg args: String): String {
            var response = ""
            val params = HashMap<String, String>()
            params.put("user_id",args[0])
            val jsonVerifyCode = jsonParser.makeHttpRequest(url_otp_resend, "POST", params)
            try {
                if (jsonVerifyCode.getInt("success") == 1) {
                    try {
                        response = "resend"
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    response = "Try again"
                }
            } catch (e: JSONException) {
                response = "Try again"
            }
            return response
        }

        override fun onPostExecute(response: String) {
            pDialog!!.dismiss()
            // The comparison ignores case. Any other result is shown as a message in the same
            // alert that onUserOtpFail uses.
            if (response.equals("resend", ignoreCase = true)) {
                btnResend.isEnabled=false
                startTimer()
            } else {
                onUserOtpFail(response)
            }
        }

    }


}
