/*
 * Runs the settings screen: it wires the settings rows to closing, notifications, sign-out,
 * account deletion and a feedback form, and it acts as the view for the feedback and
 * delete-account presenters. onCreate reads the stored user id from SessionManager and sets up
 * every click handler. It opens a Realm instance last, and onDestroy closes it. Sign-out ends the
 * session, deletes the local ChatPartners and ChatInformation rows, and disables MyAlarmReceiver.
 * A confirmed account deletion reaches onDeleteAccountViewSuccess, whose Ok button ends the
 * session and disables the same receiver.
 */
package com.alnedex.afinally

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatDrawableManager
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.alnedex.afinally.MVP.DeleteAccountPresenter
import com.alnedex.afinally.MVP.DeleteAccountView
import com.alnedex.afinally.MVP.FeedBackView
import com.alnedex.afinally.MVP.FeedbackPresenter
import com.alnedex.afinally.MessageServer.ChatInformation
import com.alnedex.afinally.MessageServer.ChatPartners
import com.alnedex.afinally.receiver.MyAlarmReceiver

import io.realm.Realm

class SettingActivity : AppCompatActivity(), FeedBackView, DeleteAccountView {

    /**
     * This is set again on each feedback tap and is only used to inflate the feedback form.
     */
    var inflater: LayoutInflater ?= null

    /**
     * A new presenter replaces this one for every feedback sent while the device is online.
     */
    private var mFeedBackPresenter: FeedbackPresenter? = null

    var mDeleteAccontPresenter: DeleteAccountPresenter? = null

    /**
     * Opened at the end of onCreate and closed in onDestroy; logOut reads and deletes through it,
     * so it must only be used between those two calls.
     */
    var realm: Realm?=null

    internal lateinit var session : SessionManager


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setCustomView(R.layout.action_setting)
        session = SessionManager(applicationContext)
        var user = session.userDetails
        // userid can be null. The delete and feedback handlers assert it with !!, so tapping Yes
        // or Send with no stored id throws.
        var userid = user.get(SessionManager.KEY_ID)

        // One drawable instance is shared as the trailing arrow of all four rows below.
        val rightDrawable = AppCompatDrawableManager.get().getDrawable(applicationContext, R.drawable.ic_right_arrow)

        (findViewById(R.id.tvAbout) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null,rightDrawable, null)
        (findViewById(R.id.tvNotifications) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null,rightDrawable, null)
        (findViewById(R.id.tvPrivacy) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null,rightDrawable, null)
        (findViewById(R.id.tvSignOut) as TextView).setCompoundDrawablesWithIntrinsicBounds(null, null,rightDrawable, null)

        (findViewById(R.id.ivSettings) as AppCompatImageView).setOnClickListener {
            finish()
        }
        (findViewById(R.id.tvNotifications) as TextView).setOnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))
        }

        (findViewById(R.id.tvSignOut) as TextView).setOnClickListener {
            /**
             * method for logout user.
             */
            logOut()

            // MyAlarmReceiver is disabled in the package manager so it stops receiving broadcasts
            // after sign-out. DONT_KILL_APP keeps the running process alive while the state
            // changes.
            val pm = packageManager
            val componentName = ComponentName(this, MyAlarmReceiver::class.java)
            pm.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP)
        }

        (findViewById(R.id.tvDltAcnt) as TextView).setOnClickListener {
            val builder= AlertDialog.Builder(this)
            builder .setMessage("Sure You Want to Deactive Your Account?")
                    .setNegativeButton("No",{dialog, which ->
                        dialog.dismiss()
                    })
                    .setPositiveButton("Yes",{ dialog, which ->

                        /**
                         * method for check internet availability in device.
                         */
                        if (InternetUtility.isInternet(applicationContext)) {
                            // A fresh presenter is made on each confirmation. When the device is
                            // offline, Yes only closes the dialog and no request is made.
                            mDeleteAccontPresenter = DeleteAccountPresenter(this,userid!!)
                            mDeleteAccontPresenter!!.callDeleteAccount()
                        }
                    }).show()
        }

        (findViewById(R.id.tvFeedback) as TextView).setOnClickListener {
            inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val mView: View = inflater!!.inflate(R.layout.add_feedback,null)
            val etFeedBack : EditText = mView.findViewById(R.id.etFeedback)
            val dialog = AlertDialog.Builder(this)
                    .setView(mView)
                    .setTitle("Feedback")
                    .setPositiveButton("Send",{ dialog, which ->
                    })
                    .setNegativeButton("Cancel",{ dialog, which ->
                        dialog.dismiss()
                    })
                    .create()

            // show() must come before getButton, because the dialog's buttons only exist once it
            // is shown.
            dialog.show()

            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                dialog.setCancelable(false);
                dialog.dismiss()
            }

            // Replacing the positive listener after show() keeps the dialog open on empty input,
            // which the builder's empty handler would not do. For example, blank text sets the
            // field error and the dialog stays open, while "Nice app" is passed to getfeedback and
            // the dialog closes.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val ufeedback = etFeedBack.text.toString()
                if (TextUtils.isEmpty(ufeedback)) {
                    etFeedBack.setError(getString(R.string.error_field_required))
                }else{

                    getfeedback(userid!!,ufeedback)
                    dialog.dismiss()
                }
            }

        }


        // Realm.init must run before getDefaultInstance can return an instance.
        Realm.init(this)
        realm = Realm.getDefaultInstance()
    }

    /**
     * The text is sent only when the device is online. Offline, nothing is sent and no message
     * appears, although the caller has already closed the dialog.
     */
    fun getfeedback(userid:String,feedback:String){
        /**
         * method for check internet availability in device.
         */
        if (InternetUtility.isInternet(applicationContext)) {
            mFeedBackPresenter = FeedbackPresenter(this,userid,feedback)
            mFeedBackPresenter!!.callUserFeedback()
        }
    }

    override fun showFeedBackViewProgressBar() {

    }

    override fun hideFeedBackViewProgressBar() {

    }

    /**
     * Shows the message supplied by the presenter; the success value is not read.
     */
    override fun onFeedBackViewSuccess(success: String, message: String) {
        val builder= AlertDialog.Builder(this)
        builder .setMessage(message)
                .setPositiveButton("Ok",{dialog, which ->
                })
                .show()
    }

    override fun onFeedBackViewError() {

    }

    override fun onFeedBackViewFail(message: String) {
    }

    override fun showDeleteAccountViewProgressBar() {
    }

    override fun hideDeleteAccountViewProgressBar() {
    }

    override fun onDeleteAccountViewSuccess(success: String, message: String) {
    val builder= AlertDialog.Builder(this)
        // The dialog cannot be cancelled, so the only way out is Ok, which ends the session and
        // disables the alarm receiver as sign-out does.
        builder .setMessage(message).setCancelable(false)
            .setPositiveButton("Ok",{dialog, which ->
                // logoutUser() also opens the SignUp screen.
                session.logoutUser()

                val pm = packageManager
                val componentName = ComponentName(this, MyAlarmReceiver::class.java)
                pm.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP)
            })
            .show()

    }

    override fun onDeleteAccountViewError() {

    }

    override fun onDeleteAccountViewFail(message: String) {
    }

    /**
     * method for logout user.
     */
    private fun logOut(){
        // Session is cleared first (logoutUser() also opens the SignUp screen), then local chat rows.
        session.logoutUser()

        /**
         * code for clear chat data from local database.
         */
        val resultsChatPartners =
                realm!!.where(ChatPartners::class.java)
                        .findAll()
        resultsChatPartners.load()
        // Rows are deleted only when some exist, so no empty write transaction is opened.
        // deleteAllFromRealm must run inside a transaction.
        if (resultsChatPartners.size > 0) {
            realm!!.beginTransaction()
            resultsChatPartners.deleteAllFromRealm()
            realm!!.commitTransaction()
        }
        // ChatInformation is cleared the same way, in its own separate transaction.
        val resultsChatInformation =
                realm!!.where(ChatInformation::class.java)
                        .findAll()
        resultsChatInformation.load()
        if (resultsChatInformation.size > 0) {
            realm!!.beginTransaction()
            resultsChatInformation.deleteAllFromRealm()
            realm!!.commitTransaction()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the instance obtained in onCreate; each getDefaultInstance call needs a matching
        // close.
        realm!!.close()
    }

}
