/*
 * Signs a user in either with a phone number or through Facebook, then opens the next screen based
 * on the server's reply. On the phone path, btnNext checks the field and passes the device id,
 * push token and number to an AddUserDetailsPresenter. On the Facebook path, LoginManager returns
 * a token through callbackManager, which onActivityResult must feed; a Graph "me" request then
 * fetches email and name for an AddUserFbDetailPresenter. Both presenters receive this activity as
 * their view, and both share pDialog and the deviceId and deviceToken read in onCreate. When the
 * runtime permissions are granted at startup, a stored session sends the user straight to
 * HomeMainActivity.
 */
package com.alnedex.afinally

import android.Manifest
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatDrawableManager
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.alnedex.afinally.MVP.AddUserDetailsPresenter
import com.alnedex.afinally.MVP.AddUserDetailsView
import com.alnedex.afinally.MVP.AddUserFbDetailPresenter
import com.alnedex.afinally.MVP.AddUserFbDetailsView

import kotlinx.android.synthetic.main.activity_sign_up.*

import org.json.JSONObject

import java.util.Arrays

/**
 * Acts as the view for both the phone presenter and the Facebook presenter, so each pair of
 * progress, success, error and fail callbacks below belongs to one of the two flows.
 */
class SignUpActivity : AppCompatActivity(), AddUserDetailsView, AddUserFbDetailsView {

    /**
     * Tags the single permission request so that onRequestPermissionsResult can recognise its
     * answer.
     */
    val REQUEST_ID_MULTIPLE_PERMISSIONS = 1
    var mAuth: FirebaseAuth? = null
    private lateinit var mFirebaseAuth: FirebaseAuth
    /**
     * Created in onCreate and given to registerCallback; onActivityResult must forward results to
     * it or the Facebook callback never fires.
     */
    var callbackManager: CallbackManager? = null
    private var mUserDetaisPresenter: AddUserDetailsPresenter? = null
    internal val TAG = "FacebookLogin"
    var deviceToken: String? = null
    /**
     * Holds Settings.Secure.ANDROID_ID after onCreate and is sent to both presenters; it is empty
     * until then.
     */
    internal var deviceId = ""
    var facebookid: String? = null
    var email_id: String? = null
    var firstname: String? = null
    var userIdFB: String? = null
    /**
     * Shared by both flows; each show call builds a new dialog here, and a hide call before any
     * show would throw on the null.
     */
    private var pDialog: ProgressDialog? = null
    var mUserFbDetailsPresenter: AddUserFbDetailPresenter? = null
    /**
     * Set in onCreate before sessionLogin can run, which the lateinit requires.
     */
    internal lateinit var session: SessionManager
    internal var emailexist = false
    internal var cancel: Boolean = false
    internal var focusView: View? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialises the Facebook SDK before LoginManager and GraphRequest are used by the
        // listeners below.
        FacebookSdk.sdkInitialize(applicationContext)
        setContentView(R.layout.activity_sign_up)
        // Replaces the default title with the custom view inflated from action_text.
        supportActionBar!!.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        supportActionBar!!.setCustomView(R.layout.action_text)
        deviceId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        mAuth = FirebaseAuth.getInstance()
        mFirebaseAuth = FirebaseAuth.getInstance()
        callbackManager = CallbackManager.Factory.create()
        // Draws the ic_facebook icon at the left of the Facebook button's text.
        val facebookDrawable = AppCompatDrawableManager.get().getDrawable(this, R.drawable.ic_facebook)
        btnFbLogin.setCompoundDrawablesWithIntrinsicBounds(facebookDrawable, null, null, null)
        session = SessionManager(applicationContext)
        // btnLoginFacebook and phoneField are the same views that btnFbLogin and etPhNo reach
        // through the synthetic imports.
        val btnLoginFacebook = findViewById<View>(R.id.btnFbLogin) as Button
        val phoneField = findViewById<View>(R.id.etPhNo) as EditText

        // Read once here, so a token that arrives later is not seen by either presenter.
        deviceToken = FirebaseInstanceId.getInstance().token
        btnNext.setOnClickListener {
            val phNo = phoneField.text.toString()
            // trim drops every character up to a space, controls included, so "   " counts as
            // empty. A non-empty value then goes to the length check, where "98765" fails, and
            // only a value that passes both checks reaches the network call.
            if (TextUtils.isEmpty(etPhNo.text.toString().trim { it <= ' ' })) {
                etPhNo.requestFocus()
                etPhNo.error = getString(R.string.error_field_required)
                focusView = etPhNo
                cancel = true
            } else if (isPhonenumberInvalid(etPhNo.text.toString().trim { it <= ' ' })) {
                etPhNo.requestFocus()
                etPhNo.error = getString(R.string.error_invalid_phoneno)
                focusView = etPhNo
                cancel = true
            } else {
                // Without a connection the click does nothing and no message is shown.
                if (InternetUtility.isInternet(applicationContext)) {
                    // phNo is the text of the same field, since phoneField and etPhNo both refer to
                    // R.id.etPhNo; it is sent trimmed, as it was checked. The push token may not
                    // exist yet on a first launch.
                    mUserDetaisPresenter = AddUserDetailsPresenter(this, deviceId, deviceToken.orEmpty(), phNo.trim { it <= ' ' })
                    // The request is sent only after the presenter has been built with the checked
                    // values above.
                    mUserDetaisPresenter!!.callUserDetails()
                }
            }
        }

        btnLoginFacebook.setOnClickListener(View.OnClickListener {
            if (InternetUtility.isInternet(applicationContext)) {
                // Asks for the public_profile and email read permissions; the answer comes back
                // later through onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"))
                // The callback is registered inside the click, before the result can arrive,
                // because LoginManager delivers that result only after this listener has returned.
                LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                    override fun onCancel() {
                        Log.d("MainActivity", "Facebook onCancel.")
                    }

                    override fun onError(error: FacebookException) {
                        Log.d("MainActivity", "Facebook onError.")
                    }

                    override fun onSuccess(loginResult: LoginResult) {
                        Log.d("MainActivity", "Facebook token received")
                        Log.d(TAG, "facebook:onSuccess:" + loginResult)
                        // The Facebook user id is kept twice: facebookid goes to the presenter,
                        // and userIdFB goes into the extras for a new user.
                        userIdFB = loginResult.accessToken.userId
                        facebookid = userIdFB
                        // Runs when executeAsync finishes; when the response has an error nothing
                        // happens and no message is shown.
                        val request = GraphRequest.newMeRequest(loginResult.accessToken) { me: JSONObject?, response: GraphResponse ->
                            if (response.error == null) {
                                // optString returns "" for a missing key, so a user who withholds
                                // email is sent with an empty email.
                                email_id = response.jsonObject.optString("email")
                                firstname = response.jsonObject.optString("name")
                                // Because the flag is set just before the check, the presenter
                                // runs on every response that has no error.
                                emailexist = true
                                if (emailexist) {
                                    // deviceToken was read once in onCreate and may not exist yet
                                    // on a first launch.
                                    mUserFbDetailsPresenter = AddUserFbDetailPresenter(this@SignUpActivity, deviceId, deviceToken.orEmpty(), email_id!!, facebookid!!)
                                    mUserFbDetailsPresenter!!.callUserFbDetails()
                                }
                            }
                        }
                        val parameters = Bundle()
                        request.parameters = parameters
                        // Limits the Graph fields to email and the name parts; only email and name
                        // are read above.
                        parameters.putString("fields", "email,name,last_name,first_name")
                        request.executeAsync()
                    }
                })
            }
        })
        // Runtime permissions begin with Android 6.0 (M); on older versions they are granted at
        // install, so the session check runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When something is missing, the request is shown and the session check waits for
            // onRequestPermissionsResult.
            if (checkAndRequestPermissions()) {
                sessionLogin()
            }
        } else {
            sessionLogin()
        }
    }
    /**
     * The activity is not finished, so it stays under HomeMainActivity in the back stack.
     */
    private fun sessionLogin() {
        if (session!!.isLoggedIn) {
            startActivity(Intent(applicationContext, HomeMainActivity::class.java))
        }
    }

    override fun showUsreProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog!!.setMessage("Please Wait..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }


    override fun hideUserProgressBar() {
        pDialog!!.dismiss()
    }

    /**
     * Only userId and is_user_new go on to the OTP screen; success and message are not read.
     */
    override fun onUserSuccess(success: String, userId: String, is_user_new: String, message: String) {
        val iOtpVerification = Intent(applicationContext, OtpVerificationActivity::class.java)
        iOtpVerification.putExtra("usernew", is_user_new)
        iOtpVerification.putExtra("userid", userId)
        startActivity(iOtpVerification)
    }

    override fun onUserError() {

    }

    /**
     * Shows the server's message; Ok only closes the dialog.
     */
    override fun onUserFail(message: String) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", DialogInterface.OnClickListener { dialog, which ->             })
                .show()
    }

    override fun showUserFbProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog!!.setMessage("Please Wait..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideUserFbProgressBar() {
        pDialog!!.dismiss()
    }

    /**
     * A value of "1" sends a new user to OtpFbMobileActivity with the Facebook id, email and name,
     * and "0" opens home for a known user; any other value opens nothing.
     */
    override fun onUserFbSuccess(success: String, userId: String, is_user_new: String, message: String) {
        if (is_user_new == "1") {
            val newIntent = Intent(applicationContext, OtpFbMobileActivity::class.java)
            newIntent.putExtra("userid", userId)
            newIntent.putExtra("userIdFB", userIdFB)
            newIntent.putExtra("usernew", is_user_new)
            newIntent.putExtra("uidemail", email_id)
            newIntent.putExtra("username", firstname)
            startActivity(newIntent)
        }
        if (is_user_new == "0") {
            // The user id is stored in the session before home opens.
            session.createLoginSession(userId)
            val iMainActivity = Intent(applicationContext, HomeMainActivity::class.java)
            iMainActivity.putExtra("userId", userId)
            iMainActivity.putExtra("usernew", is_user_new)
            startActivity(iMainActivity)
        }
    }

    override fun onUserFbError() {
    }

    override fun onUserFbFail(message: String) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", DialogInterface.OnClickListener { dialog, which ->
                })
                .show()
    }

    /**
     * Collects whichever of the five permissions are not granted and asks for all of them in one
     * request. If camera and SMS are missing, a list of two is requested and false is returned;
     * true comes back only when all five are already granted.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val permissionWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val permissionRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val permissionLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val permissionReadSms = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
        val permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val listPermissionsNeeded = ArrayList<String>()
        if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (permissionRead != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (permissionReadSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS)
        }
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA)
        }

        return if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            false
        } else true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_ID_MULTIPLE_PERMISSIONS -> {
                // Each permission starts as granted, so one left out of this request because it
                // was already granted still counts. The entries from the request then overwrite
                // these defaults.
                val perms = HashMap<String, Int>()
                perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.ACCESS_FINE_LOCATION] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.READ_SMS] = PackageManager.PERMISSION_GRANTED
                perms[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED

                // Android returns empty results when the request is interrupted; in that case
                // nothing happens.
                if (grantResults.size > 0) {
                    for (i in permissions.indices)
                        perms[permissions[i]] = grantResults[i]
                    // When all five are granted, a signed-in user goes on as from onCreate.
                    if (perms[Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.ACCESS_FINE_LOCATION] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.READ_SMS] == PackageManager.PERMISSION_GRANTED
                            && perms[Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED)
                        sessionLogin()
                    else {
                        // Rationale is true for a permission the user refused without choosing
                        // "don't ask again". If any permission is in that state, the user is
                        // offered another request; otherwise only a toast points to settings.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            showDialogOK("Permissions required for this app", DialogInterface.OnClickListener { dialog, which ->
                                when (which) {
                                    // The returned boolean is ignored; the new answer comes back
                                    // through this method again.
                                    DialogInterface.BUTTON_POSITIVE -> checkAndRequestPermissions()
                                }
                            })
                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show()
                        }
                    }
                }
            }
        }

    }

    /**
     * The message passes through Html.fromHtml, so markup in it is rendered, while plain text
     * shows unchanged.
     */
    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton("OK", okListener)
                .create()
                .show()
    }

    /**
     * Forwards the result to callbackManager so that the Facebook login result reaches the
     * FacebookCallback registered in the click listener.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (callbackManager != null) {
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Returns true when the number is too short, i.e. when it is not valid
    private fun isPhonenumberInvalid(phonenumber: String): Boolean {
        // Only the length counts: "98765" (5 characters) is invalid and "9876543210" (10) is
        // valid.
        var isPhnumberInvalid = false
        if (phonenumber.length < 10) {
            isPhnumberInvalid = true
        }
        return isPhnumberInvalid
    }


}
