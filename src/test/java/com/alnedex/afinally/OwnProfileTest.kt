/*
 * Robolectric tests for the signed-in user's own screens: profile, edit details, gallery, settings
 * and the profile-image presenter. Each test creates a fresh user on the server through
 * TestSupport.newUser, logs in as that user and then drives real activities. Most steps are
 * asynchronous, so the tests poll with idleUntil on visible state (text, dialogs, toasts, static
 * lists) rather than idling once. Server state is then checked directly with api calls.
 * GalleryViewActivity.imageUlrList is static and shared across activities, so the gallery steps
 * read it, and one test temporarily replaces it.
 */
package com.alnedex.afinally

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.preference.PreferenceManager
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alnedex.afinally.MVP.ProfileImagePresenter
import com.alnedex.afinally.MVP.ProfileImageView
import com.alnedex.afinally.MessageServer.ChatInformation
import com.alnedex.afinally.MessageServer.ChatPartners
import com.alnedex.afinally.MessageServer.RoosterConnectionService
import com.alnedex.afinally.Model.ProfileImages
import com.alnedex.afinally.TestSupport.api
import com.alnedex.afinally.TestSupport.idleUntil
import com.alnedex.afinally.TestSupport.login
import com.alnedex.afinally.TestSupport.newUser
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class OwnProfileTest {

    /**
     * Logs in before building, so the activity already finds a session during create.
     */
    private fun <T : Activity> start(c: Class<T>, id: String, i: Intent? = null): T { login(id); return buildActivity(c, i).setup().get() }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Each call takes one intent off the shadow's queue of started activities. It returns null
     * once the queue is empty, which lets a second call prove that only one activity was started.
     */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className
    /**
     * A RecyclerView creates no view holders until it has been measured and laid out. This helper
     * forces an exact 1080x1920 pass so that the holder at pos exists; !! throws if that position
     * is still off screen.
     */
    private fun row(a: Activity, rvId: Int, pos: Int): View {
        val rv = a.findViewById<RecyclerView>(rvId)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }
    /**
     * The cast throws if the newest dialog is not a support AlertDialog, for example while a plain
     * progress dialog is on top.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun message(d: Dialog) = d.findViewById<TextView>(android.R.id.message)!!.text.toString()
    /**
     * Takes the first entry of UserProfileData as the server stores it, independent of what the
     * screen shows.
     */
    private fun profile(id: String) = api("get_userprofile_details", "user_id" to id).getJSONArray("UserProfileData").getJSONObject(0)

    /** Picks a fresh PNG on the gallery screen and waits until the list shows the uploaded photo. */
    private fun upload(id: String): GalleryViewActivity {
        val g = start(GalleryViewActivity::class.java, id)
        // Waits until the loading dialog that opens with the gallery has closed; a still-null
        // dialog keeps the loop waiting.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
        g.findViewById<View>(R.id.tvAddPhoto).performClick()
        // Tapping add must launch a content picker for a result; that request is answered by hand
        // below.
        val pick = shadowOf(g).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val png = File(g.cacheDir, "pick.png")
        // A 4x4 bitmap compressed to PNG gives a small file whose exact bytes can be compared
        // after the round trip.
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Delivers the file URI back as the picker's OK result, which triggers the upload.
        shadowOf(g).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // Relies on the user being new, so the list holds exactly the one uploaded image.
        idleUntil { GalleryViewActivity.imageUlrList.size == 1 }
        // Downloads the stored image from IMAGE_BASE_URL_NEW plus its path and requires it to
        // match the picked file byte for byte.
        assertTrue(png.readBytes().contentEquals(URL(CommonUtilities.IMAGE_BASE_URL_NEW + GalleryViewActivity.imageUlrList[0].Image).readBytes()))
        return g
    }

    @Test
    fun job15_profileShowsDetails_addTileOpensGallery_aboutMeSaved_settingsOpens() {
        val id = newUser("Ann", "1", 48.85, 2.35)
        val p = start(ProfileActivity::class.java, id)
        // The name field is filled only after the details load; only the "Ann, " prefix is
        // checked.
        idleUntil { text(p, R.id.tvName).startsWith("Ann, ") }
        assertEquals("Engineer", text(p, R.id.tvProfession))
        assertEquals("Woman", text(p, R.id.tvGender))
        // The tile at adapter position 0 carries the add-image card, which opens the gallery for a
        // result.
        row(p, R.id.rvImages, 0).findViewById<View>(R.id.cvAddimg).performClick()
        assertEquals(GalleryViewActivity::class.java.name, shadowOf(p).nextStartedActivityForResult.intent.component!!.className)

        p.findViewById<EditText>(R.id.etAbout).setText("I like hiking")
        p.findViewById<View>(R.id.btnSaveAbout).performClick()
        // The toast confirms the save; only after it appears is the server read, so the check
        // cannot race the request.
        idleUntil { ShadowToast.getTextOfLatestToast() == "About me saved" }
        assertEquals("I like hiking", profile(id).getString("aboutMe"))
        p.findViewById<View>(R.id.tvSettings).performClick()
        assertEquals(SettingActivity::class.java.name, next(p))
    }

    @Test
    fun job16_editDetailsUpdatesServerAndProfile() {
        val id = newUser("Bob", "0", 48.85, 2.35, interests = "1,6")
        val p = start(ProfileActivity::class.java, id)
        idleUntil { text(p, R.id.tvName).startsWith("Bob, ") }
        p.findViewById<View>(R.id.btnEditDetails).performClick()
        // Builds the editor from the exact intent the profile sent, so it receives the same
        // extras.
        val e = buildActivity(EditUserDetailActivity::class.java, shadowOf(p).nextStartedActivity).setup().get()
        assertEquals("Engineer", text(e, R.id.etProf))
        // The interests list arrives asynchronously; clicking update before its adapter exists
        // would test a different path.
        idleUntil { e.findViewById<RecyclerView>(R.id.rvquiz).adapter != null }
        e.findViewById<View>(R.id.btnWoman).performClick()
        e.findViewById<View>(R.id.fabBisexual).performClick()
        e.findViewById<EditText>(R.id.etProf).setText("Pilot")
        e.findViewById<EditText>(R.id.etKm).setText("75")
        e.findViewById<View>(R.id.btnUpdate).performClick()
        assertEquals("Man", text(p, R.id.tvGender)) // unchanged until the server accepts
        // Waits for the success dialog by its message. Checking isShowing skips an older dialog
        // that is still referenced.
        idleUntil { ShadowDialog.getLatestDialog().let { it is AlertDialog && it.isShowing && message(it) == "Details updated" } }
        idleUntil { text(p, R.id.tvDistance) == "Distance : 75" }
        assertEquals("Woman", text(p, R.id.tvGender))
        assertEquals("Bisexual", text(p, R.id.tvIdentity))
        assertEquals("Pilot", text(p, R.id.tvProfession))
        val saved = profile(id)
        assertEquals("Woman", saved.getString("sex"))
        assertEquals("Pilot", saved.getString("profession"))
        assertEquals("Friendship,Movies", saved.getString("Interest")) // Movies' row was never drawn
        // Confirming the success dialog is what closes the editor.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { e.isFinishing }
    }

    @Test
    fun job16_editDetailsWaitsForInterests_andAsksForAMissingGender() {
        login(newUser("Hal", "0", 48.85, 2.35))
        // The editor is built with hand-made extras, so it does not depend on ProfileActivity.
        val edit = { buildActivity(EditUserDetailActivity::class.java, Intent().putExtra("interestin", "Friendship").putExtra("sexualidentity", "Straight")
            .putExtra("maritalStatus", "Single").putExtra("profession", "Engineer").putExtra("matchKm", "50")).setup().get() }
        // Built offline, the editor never gets its interests, and update must then open no dialog
        // at all.
        TestSupport.offline { edit() }.findViewById<View>(R.id.btnUpdate).performClick() // no interests loaded
        assertNull(ShadowDialog.getLatestDialog())
        val e = edit()
        idleUntil { e.findViewById<RecyclerView>(R.id.rvquiz).adapter != null }
        e.findViewById<View>(R.id.btnUpdate).performClick()
        // With interests loaded but no gender picked, update answers with this dialog instead of
        // saving.
        assertEquals("Update Details", message(dialog()))
    }

    @Test
    fun job17_galleryUploadsPicked_tapOpensFullScreen_longPressSelectsAndDeletes() {
        // User "0" is unknown to the server; the loading dialog must still close.
        start(GalleryViewActivity::class.java, "0") // unknown to the server: loading still ends
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
        val id = newUser("Cid", "0", 48.85, 2.35)
        val g = upload(id)
        row(g, R.id.rvGallery, 0).findViewById<View>(R.id.ivProfileImage).performClick()
        val full = shadowOf(g).nextStartedActivity
        assertEquals(FullScreenViewGallery::class.java.name, full.component!!.className)
        // Opening full screen from a one-image gallery gives a pager with one page.
        assertEquals(1, buildActivity(FullScreenViewGallery::class.java, full).create().get().findViewById<ViewPager>(R.id.pager).adapter!!.count)
        val list = GalleryViewActivity.imageUlrList
        // Sets the static list to null by reflection, bypassing its setter; FullScreenViewGallery
        // created with no list must finish at once.
        GalleryViewActivity::class.java.getDeclaredField("imageUlrList").apply { isAccessible = true }.set(null, null) // as after process death
        assertTrue(buildActivity(FullScreenViewGallery::class.java, full).create().get().isFinishing)
        // Restores the list so the action-mode steps below still see the uploaded image.
        GalleryViewActivity.imageUlrList = list

        // performLongClick returns true only if a listener consumed the press, which here puts the
        // gallery into action mode.
        assertTrue(row(g, R.id.rvGallery, 0).findViewById<View>(R.id.ivProfileImage).performLongClick())
        assertEquals(true, g.is_in_action_mode())
        row(g, R.id.rvGallery, 0).findViewById<View>(R.id.chkImage).performClick()
        g.findViewById<View>(R.id.tvDelete).performClick()
        // Delete empties the shared list, and the server's gallery for this user must then be
        // empty too.
        idleUntil { GalleryViewActivity.imageUlrList.isEmpty() }
        assertEquals(0, api("get_current_user_gallery", "user_id" to id).getJSONArray("UserGalleryData").length())
    }

    @Test
    fun job18_feedbackRefusedWhenEmptyThenSent_notificationsOpens() {
        val s = start(SettingActivity::class.java, newUser("Dee", "1", 48.85, 2.35))
        s.findViewById<View>(R.id.tvFeedback).performClick()
        val d = dialog()
        // Sending an empty feedback sets an error on the field and leaves the dialog open.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val field = d.findViewById<EditText>(R.id.etFeedback)!!
        assertNotNull(field.error)
        assertTrue(d.isShowing)
        field.setText("Nice app")
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The thanks appears in a new dialog, so this waits for a dialog other than the feedback
        // one.
        idleUntil { dialog() !== d && message(dialog()) == "Thank you for your feedback" }
        s.findViewById<View>(R.id.tvNotifications).performClick()
        assertEquals(NotificationActivity::class.java.name, next(s))
    }

    @Test
    fun job18_deleteAccountAfterConfirmation_thenSignUpOnce() {
        val id = newUser("Eve", "1", 48.85, 2.35)
        val s = start(SettingActivity::class.java, id)
        s.findViewById<View>(R.id.tvDltAcnt).performClick()
        // The positive button confirms the deletion request.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { message(dialog()) == "Account deleted" }
        // After deletion the server answers a profile lookup with this message instead of
        // UserProfileData.
        assertEquals("User not found", api("get_userprofile_details", "user_id" to id).getString("message"))
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the "Account deleted" dialog is what logs out.
        idleUntil { !SessionManager(s).isLoggedIn }
        assertEquals(SignUpActivity::class.java.name, next(s))
        // A second read being null proves that sign-up was started exactly once.
        assertNull(next(s))
    }

    @Test
    fun job18_signOutClearsSessionAndChatStore_thenSignUpOnce() {
        val s = start(SettingActivity::class.java, newUser("Fay", "1", 48.85, 2.35))
        // Seeds one row of each chat model so that sign-out has something to clear.
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.createObject(ChatPartners::class.java)
        realm.createObject(ChatInformation::class.java)
        realm.commitTransaction()
        s.findViewById<View>(R.id.tvSignOut).performClick()
        assertTrue(!SessionManager(s).isLoggedIn)
        assertEquals(0, realm.where(ChatPartners::class.java).findAll().size)
        assertEquals(0, realm.where(ChatInformation::class.java).findAll().size)
        // The default is true, so reading false proves the flag was stored as false, not merely
        // absent.
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(s).getBoolean("xmpp_logged_in", true))
        // Sign-out must stop the chat connection service.
        assertEquals(RoosterConnectionService::class.java.name, shadowOf(s).nextStoppedService.component!!.className)
        val signUp = shadowOf(s).nextStartedActivity
        assertEquals(SignUpActivity::class.java.name, signUp.component!!.className)
        // Exact equality: the sign-up intent carries these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK, signUp.flags)
        // Only one activity was started.
        assertNull(next(s))
    }

    @Test
    fun job19_profileImagePresenterDeliversTheUsersImages() {
        val id = newUser("Gus", "0", 48.85, 2.35)
        // Uploads through the gallery first, so the user has exactly one image to deliver.
        val image = upload(id).let { GalleryViewActivity.imageUlrList[0].Image }
        var got: ArrayList<ProfileImages>? = null
        // The anonymous view keeps whatever list onImageSuccess delivers; the other callbacks are
        // ignored.
        ProfileImagePresenter(object : ProfileImageView {
            override fun showImageProgressBar() {}
            override fun hideImageProgressBar() {}
            override fun onImageSuccess(profileImages: ArrayList<ProfileImages>) { got = profileImages }
            override fun onImageError() {}
        }, id).gelAllProjectImages()
        idleUntil { got != null }
        // The comparison uses ProfileImages equality against a single entry built from the
        // uploaded image path.
        assertEquals(listOf(ProfileImages(image)), got)
    }
}
