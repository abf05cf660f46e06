/*
 * Collects a display name and an optional avatar, then hands them to AddUserNamePresenter as
 * multipart parts. onCreate reads the ids passed in the intent and prefills the name, and for a
 * Facebook user it shows the Graph picture. Tapping the avatar opens the system picker, and
 * onActivityResult copies the chosen image into the cache and records its path. Continue builds
 * the parts from that path or, without one, from the Facebook URL. The presenter then drives the
 * progress dialog and one of the success, error or fail callbacks; with no connection the click
 * does nothing.
 */
package com.alnedex.afinally

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Toast
import com.alnedex.afinally.MVP.AddUserNamePresenter
import com.alnedex.afinally.MVP.AddUserNameView
import com.squareup.picasso.Picasso
import java.io.File
import kotlinx.android.synthetic.main.activity_register_avtar.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Name and photo step of sign-up. The photo is picked on the device; without one, a Facebook user
 * sends the Facebook picture URL and an empty image part instead.
 */
class RegisterAvtarActivity : AppCompatActivity(), AddUserNameView {

    /**
     * A fresh dialog is made on every show; hide dismisses the one made last.
     */
    private var pDialog: ProgressDialog? = null
    private var mAddUserNamePresenter: AddUserNamePresenter? = null
    private var uidFB: String? = null
    private var uidemail: String? = null
    private var userIdSession: String? = null
    /**
     * Null until a pick succeeds; a later pick replaces it, so the last chosen image is the one
     * uploaded.
     */
    private var imagePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_avtar)

        uidFB = intent.getStringExtra("userIdFB")
        uidemail = intent.getStringExtra("uidemail")
        userIdSession = intent.getStringExtra("userIdSession")
        etName.setText(intent.getStringExtra("username"))

        // isEmpty treats null as empty, so without the userIdFB extra the layout's own image
        // stays.
        if (!TextUtils.isEmpty(uidFB)) {
            Picasso.with(this).load(fbPictureUrl()).placeholder(R.drawable.user_image).into(ivAvtar)
        }

        ivAvtar.setOnClickListener {
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1)
        }

        btnContinue.setOnClickListener {
            // Trimmed, so a name of only spaces counts as empty.
            val name = etName.text.toString().trim()
            if (TextUtils.isEmpty(name)) {
                etName.requestFocus()
                etName.error = getString(R.string.error_field_required)
            } else if (InternetUtility.isInternet(applicationContext)) {
                // With no device photo the part has no file name and no content, so the server
                // takes user_image_fburl instead (empty when there is no Facebook id).
                val part = if (imagePath != null) {
                    val file = File(imagePath)
                    MultipartBody.Part.createFormData("user_image", file.name, RequestBody.create(MediaType.parse("multipart/form-data"), file))
                } else {
                    MultipartBody.Part.createFormData("user_image", "", RequestBody.create(MediaType.parse("multipart/form-data"), ""))
                }
                // Example: with a picked photo the URL part is empty even for a Facebook user;
                // with no photo it is the Graph URL the avatar was loaded from, or empty when
                // uidFB is null or empty.
                val fbUrl = if (imagePath == null && !TextUtils.isEmpty(uidFB)) fbPictureUrl() else ""
                // Every string goes as a text/plain part, and a new presenter is built on each
                // click from the values current at that moment.
                mAddUserNamePresenter = AddUserNamePresenter(this, text(userIdSession!!), text(name), part, text(fbUrl))
                mAddUserNamePresenter!!.callUserName()
            }
        }
    }

    private fun fbPictureUrl() = "https://graph.facebook.com/$uidFB/picture?type=large"

    private fun text(value: String) = RequestBody.create(MediaType.parse("text/plain"), value)

    /**
     * The picked image is copied into the cache folder, because the upload needs a file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, another request code or a result without a URI leaves imagePath as it
        // was.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data?.data != null) {
            // The millisecond time stamp gives each pick its own file name.
            val file = File(cacheDir, "avtar_" + System.currentTimeMillis() + ".jpg")
            // use closes both streams even when the copy throws.
            contentResolver.openInputStream(data.data)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            imagePath = file.path
            Picasso.with(this).load(file).into(ivAvtar)
        }
    }

    override fun showUserNameProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog!!.setMessage("Please Wait..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideUserNameProgressBar() {
        pDialog!!.dismiss()
    }

    /**
     * success and message are not read; the flow moves on whatever they hold, and this screen
     * stays on the back stack.
     */
    override fun onUserNameSuccess(success: String, message: String) {
        val newIntent = Intent(this, UserDetailActivity::class.java)
        newIntent.putExtra("uidemail", uidemail)
        newIntent.putExtra("userIdSession", userIdSession)
        startActivity(newIntent)
    }

    override fun onUserNameError() {
        Toast.makeText(this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show()
    }

    override fun onUserNameFail(message: String) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok") { _, _ -> }
                .show()
    }
}
