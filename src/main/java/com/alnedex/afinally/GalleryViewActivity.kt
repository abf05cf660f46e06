/*
 * Shows the session user's photos in a three-column grid and lets the user add or remove them
 * through three presenters, each given this activity as its view. onCreate reads the session id,
 * wires the action-bar buttons, binds the adapter to the companion list and requests the current
 * gallery. Every successful load or upload replaces that list's contents in place. Selection lives
 * in inActionMode and selectionList, and setActionMode resets both together. An upload goes from
 * picker result to cache copies to one multipart request; a delete sends the selected ids joined
 * by commas and, on success, drops those items from the adapter before selection ends.
 */
package com.alnedex.afinally

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import com.alnedex.afinally.Adapter.GalleryImageAdpater
import com.alnedex.afinally.MVP.AddMultipleGallleryView
import com.alnedex.afinally.MVP.CurrentUserGalleryPresenter
import com.alnedex.afinally.MVP.CurrentUserGalleryView
import com.alnedex.afinally.MVP.DeleteMultPresenter
import com.alnedex.afinally.MVP.DeleteMultView
import com.alnedex.afinally.MVP.MultipleGalleryViewPresenter
import com.alnedex.afinally.Model.UserProfileDetails
import java.io.File
import kotlinx.android.synthetic.main.activity_gallery_view.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The user's own photos. Add uploads the photos picked on the device; a long press enters
 * selection, and Delete removes the selected photos.
 */
class GalleryViewActivity : AppCompatActivity(), View.OnLongClickListener, CurrentUserGalleryView, AddMultipleGallleryView, DeleteMultView {

    /**
     * Lives in the companion, so it outlives any one activity instance; each onCreate points it at
     * a fresh empty list.
     */
    companion object {
        /**
         * The list the adapter shows; FullScreenViewGallery reads it too.
         */
        lateinit var imageUlrList: ArrayList<UserProfileDetails>
    }

    /**
     * One slot for all three progress flows: each show callback builds a new dialog here and each
     * hide callback dismisses the current one, so a hide with no earlier show throws.
     */
    private var pDialog: ProgressDialog? = null
    private lateinit var mAdapter: GalleryImageAdpater
    /**
     * True while check boxes are shown; only setActionMode changes it.
     */
    private var inActionMode = false
    /**
     * Holds the very objects of imageUlrList that are ticked; emptied each time the mode turns on
     * or off.
     */
    private val selectionList = ArrayList<UserProfileDetails>()
    /**
     * Null if the session map has no id, and then each userid!! below throws.
     */
    private var userid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_view)
        // setDisplayOptions replaces all flags, so only the custom view shows, with no title or
        // home icon.
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setCustomView(R.layout.action_gallery)
        userid = SessionManager(applicationContext).userDetails[SessionManager.KEY_ID]

        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        // Request code 1 is the only one onActivityResult accepts; EXTRA_ALLOW_MULTIPLE lets the
        // picker hand back several images through clipData.
        findViewById<View>(R.id.tvAddPhoto).setOnClickListener {
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            startActivityForResult(pick, 1)
        }
        findViewById<View>(R.id.tvDelete).setOnClickListener {
            // An empty selection only shows a toast; offline, the tap does nothing at all.
            if (selectionList.isEmpty()) {
                Toast.makeText(this, "Select the photos to delete", Toast.LENGTH_SHORT).show()
            } else if (InternetUtility.isInternet(applicationContext)) {
                // Ids are joined by commas: ticking items with ids 4 and 9 sends "4,9".
                DeleteMultPresenter(this, userid!!, selectionList.joinToString(",") { it.id }).callDelete()
            }
        }

        // The adapter and the companion share one list, so their indexes always agree.
        imageUlrList = ArrayList()
        mAdapter = GalleryImageAdpater(this, imageUlrList, this)
        rvGallery.layoutManager = GridLayoutManager(this, 3)
        rvGallery.adapter = mAdapter

        // Offline, the grid stays empty and no message is shown.
        if (InternetUtility.isInternet(applicationContext)) {
            CurrentUserGalleryPresenter(this, userid!!).callCurrentUserGallery()
        }
    }

    fun is_in_action_mode(): Boolean? = inActionMode

    // Long press on a photo: check boxes appear and Delete is offered.
    override fun onLongClick(v: View?): Boolean {
        setActionMode(true)
        // Returning true consumes the long press, so no ordinary click follows it.
        return true
    }

    // A check box was tapped on the row at position.
    fun prepareSelection(view: View, position: Int) {
        // The view must be a CheckBox or the cast throws; position indexes imageUlrList, the list
        // the adapter draws from.
        if ((view as CheckBox).isChecked) selectionList.add(imageUlrList[position])
        else selectionList.remove(imageUlrList[position])
    }

    /**
     * Serves both entering and leaving: either way the selection and each item's isSelected flag
     * are reset, and every row is redrawn so the check boxes appear or vanish.
     */
    private fun setActionMode(on: Boolean) {
        inActionMode = on
        selectionList.clear()
        for (image in imageUlrList) image.isSelected = false
        findViewById<View>(R.id.tvDelete).visibility = if (on) View.VISIBLE else View.GONE
        mAdapter.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        // Back first leaves selection mode; only a second back closes the screen.
        if (inActionMode) setActionMode(false) else super.onBackPressed()
    }

    /**
     * The picked images are copied into the cache folder and uploaded in one request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes, a cancelled picker and a missing result.
        if (requestCode != 1 || resultCode != Activity.RESULT_OK || data == null) return
        val uris = ArrayList<Uri>()
        // Several picks arrive in clipData, while a single pick may come only as data.data;
        // picking three images gives three clip items and three uris.
        val clip = data.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
        } else {
            data.data?.let { uris.add(it) }
        }
        // Nothing is copied or sent when no uri came back or the device is offline.
        if (uris.isEmpty() || !InternetUtility.isInternet(applicationContext)) return

        val body = ArrayList<MultipartBody.Part>()
        for ((i, uri) in uris.withIndex()) {
            // Time plus index keeps names apart within one batch: two images picked together give
            // IMG_<ms>_0.jpg and IMG_<ms>_1.jpg.
            val file = File(cacheDir, "IMG_" + System.currentTimeMillis() + "_" + i + ".jpg")
            // A null stream from the resolver makes the !! throw; use closes both streams even
            // when the copy fails.
            contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            body.add(MultipartBody.Part.createFormData("image[]", file.name, RequestBody.create(MediaType.parse("multipart/form-data"), file)))
        }
        MultipleGalleryViewPresenter(this, RequestBody.create(MediaType.parse("text/plain"), userid!!), body).callGalleryRefresh()
    }

    private fun showProgress() {
        pDialog = ProgressDialog(this)
        pDialog!!.setMessage("Please Wait..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    private fun showImages(images: ArrayList<UserProfileDetails>) {
        // Cleared and refilled rather than replaced, so the adapter and the companion keep holding
        // the same list object.
        imageUlrList.clear()
        imageUlrList.addAll(images)
        mAdapter.notifyDataSetChanged()
    }

    override fun showUserCurrentUserGalleryViewProgressBar() = showProgress()

    override fun hideCurrentUserGalleryViewProgressBar() {
        pDialog!!.dismiss()
    }

    override fun onCurrentUserGalleryViewSuccess(userImages: ArrayList<UserProfileDetails>) = showImages(userImages)

    // Also reached when the gallery is empty.
    override fun onCurrentUserGalleryViewError() {
    }

    override fun showAddMultipleGallleryViewProgressBar() = showProgress()

    override fun hideAddMultipleGallleryViewProgressBar() {
        pDialog!!.dismiss()
    }

    // The reply holds the whole gallery after the upload.
    override fun onAddMultipleGallleryViewSuccess(success: String, message: String, updatedImages: ArrayList<UserProfileDetails>) {
        showImages(updatedImages)
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onAddMultipleGallleryViewError() {
        Toast.makeText(this, "Upload failed, please try again", Toast.LENGTH_SHORT).show()
    }

    override fun onAddMultipleGallleryViewFail(message: String) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ok") { _, _ -> }.show()
    }

    override fun showDeleteMultViewProgressBar() = showProgress()

    override fun hideDeleteMultViewProgressBar() {
        pDialog!!.dismiss()
    }

    override fun onDeleteMultViewSuccess(success: String, message: String) {
        // A copy is passed because setActionMode on the next line clears selectionList.
        mAdapter.updateAdapter(ArrayList(selectionList))
        setActionMode(false)
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onDeleteMultViewError() {
        Toast.makeText(this, "Something went wrong, please try again", Toast.LENGTH_SHORT).show()
    }

    override fun onDeleteMultViewFail(message: String) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ok") { _, _ -> }.show()
    }
}
