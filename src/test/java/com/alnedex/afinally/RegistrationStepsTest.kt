/*
 * Drives the registration screens after phone verification in order: name and avatar, personal
 * details, then the quiz. Each test builds a verified user straight through the server API, then
 * starts the screen with the extras its sender passes. It fills fields, answers pickers and
 * dialogs, and checks both the next started activity and what the server stored. Asynchronous
 * loading (spinners, interest lists, uploads) is awaited by polling with TestSupport.idleUntil.
 * The offline helper is used to produce screens whose data never loaded.
 */
package com.alnedex.afinally

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Jobs 6-8: name and photo, about you, quiz; each screen started with the extras its sender passes. */
@RunWith(RobolectricTestRunner::class)
class RegistrationStepsTest {

    /**
     * A getter, so the application is looked up on each use rather than captured when the class is
     * built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A user who signed up by phone and verified the code, as OtpVerificationActivity leaves them. */
    private fun verifiedUser(): String {
        val mobile = TestSupport.newMobile()
        // Registers a new mobile number, which yields the user id the later screens carry as
        // userIdSession.
        val id = TestSupport.api("AddUserDetails", "device_id" to "d", "fcm_id" to "t", "mobile_number" to mobile).getString("userId")
        // Verifies with the most recent OTP the server recorded for that number, leaving the user
        // verified.
        TestSupport.api("VerifyOtp", "user_id" to id, "user_otp" to TestSupport.lastOtp(mobile))
        return id
    }

    /**
     * Extras with null values are still added as keys with a null String, so the receiving screen
     * sees them as present.
     */
    private fun <T : Activity> start(c: Class<T>, vararg extras: Pair<String, String?>): T =
        Robolectric.buildActivity(c, Intent(app, c).apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

    private fun profile(id: String) = TestSupport.api("get_userprofile_details", "user_id" to id).getJSONArray("UserProfileData").getJSONObject(0)

    /**
     * Polls until some activity has started, then requires its class to be c. The intent is
     * consumed from the shadow's queue.
     */
    private fun next(a: Activity, c: Class<*>): Intent {
        var i: Intent? = null
        TestSupport.idleUntil { i = shadowOf(a).nextStartedActivity; i != null }
        assertEquals(c.name, i!!.component!!.className)
        return i!!
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog

    /**
     * Opens the birthday picker by tapping the field and confirms a date. m is zero-based,
     * following DatePicker.
     */
    private fun pickDate(a: UserDetailActivity, y: Int, m: Int, d: Int) {
        a.findViewById<EditText>(R.id.etBirthday).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(y, m, d)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs callbacks posted after the dialog's button, so the field and any follow-up dialog
        // are in place on return.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun nameAndPhoto_emptyNameRefused_photoStored_thenAboutYou() {
        val id = verifiedUser()
        val a = start(RegisterAvtarActivity::class.java, "userId" to "", "userIdFB" to null, "uidemail" to null, "username" to null, "userIdSession" to id)
        val name = a.findViewById<EditText>(R.id.etName)
        // Continuing with an empty name sets an error and starts nothing.
        a.findViewById<Button>(R.id.btnContinue).performClick()
        assertNotNull(name.error)
        assertNull(shadowOf(a).nextStartedActivity)

        val png = File.createTempFile("avtar", ".png").apply { deleteOnExit() }
        // ImageIO writes the 2x2 PNG on the JVM side, independent of Android's Bitmap.
        ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png)
        a.findViewById<android.view.View>(R.id.ivAvtar).performClick()
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, req.intent.action)
        // Answers the avatar picker as if a file had been chosen.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        name.setText("Asha")
        a.findViewById<Button>(R.id.btnContinue).performClick()
        val i = next(a, UserDetailActivity::class.java)
        assertEquals(id, i.getStringExtra("userIdSession"))
        // uidemail was passed as null, yet it must be forwarded to the next screen as a key.
        assertTrue(i.hasExtra("uidemail"))
        assertEquals("Asha", profile(id).getString("name"))
        // The server keeps a non-empty image path for the uploaded avatar.
        assertTrue(profile(id).getString("ProfileImage").isNotEmpty())
    }

    @Test
    fun aboutYou_datePickerStatesCities_savedThenQuiz() {
        val id = verifiedUser()
        val a = start(UserDetailActivity::class.java, "uidemail" to null, "userIdSession" to id)
        val cities = a.findViewById<Spinner>(R.id.spCities)
        // The cities spinner gets its adapter only after the locations load.
        TestSupport.idleUntil { cities.adapter != null }
        val states = a.findViewById<Spinner>(R.id.spStates)
        assertEquals("Gujarat", states.selectedItem)
        // Selects the second state without animation; the cities then reload, and Mumbai becomes
        // their first item.
        states.setSelection(1, false)
        TestSupport.idleUntil { cities.adapter?.getItem(0) == "Mumbai" }
        cities.setSelection(1) // before layout: the listener gets no view
        shadowOf(Looper.getMainLooper()).idle()
        // Month 3 is April, so the field shows "7-04-1995": the day is unpadded and the month
        // padded to two digits.
        pickDate(a, 1995, 3, 7)
        assertEquals("7-04-1995", a.findViewById<EditText>(R.id.etBirthday).text.toString())
        a.findViewById<EditText>(R.id.etEmail).setText("asha@studio.design")
        a.findViewById<EditText>(R.id.etProfession).setText("Engineer")
        a.findViewById<EditText>(R.id.etDistance).setText("40")
        a.findViewById<Button>(R.id.btnContinue).performClick()
        assertEquals(id, next(a, QuizActivity::class.java).getStringExtra("userIdSession"))
        val p = profile(id)
        // Pune was the city at position 1 selected above.
        assertEquals("Pune", p.getString("city"))
        assertEquals("Engineer", p.getString("profession"))
        assertEquals("40", p.getString("matchKm"))
        // The bound is loose, so the check holds whatever date the test runs on.
        assertTrue(p.getString("age").toInt() >= 29)
    }

    @Test
    fun aboutYou_underEighteenRefused_birthdayRequired_facebookEmailLocked() {
        // A Facebook email arrives prefilled and locked against editing.
        val a = start(UserDetailActivity::class.java, "uidemail" to "fb@mail.example", "userIdSession" to verifiedUser())
        val email = a.findViewById<EditText>(R.id.etEmail)
        assertEquals("fb@mail.example", email.text.toString())
        assertFalse(email.isEnabled)
        val now = java.util.Calendar.getInstance()
        // January 1st seventeen years ago is under 18 on any run date.
        pickDate(a, now.get(java.util.Calendar.YEAR) - 17, 0, 1)
        assertEquals("Age should be above 18 to use this app", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        val bday = a.findViewById<EditText>(R.id.etBirthday)
        // The refused date is not kept in the field.
        assertEquals("", bday.text.toString())
        a.findViewById<Button>(R.id.btnContinue).performClick()
        // With no birthday, continue sets an error and starts nothing.
        assertNotNull(bday.error)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun quiz_missingChoiceShowsDialog_thenSavedLoggedInAndHome() {
        val id = verifiedUser()
        // Built offline, the quiz has no interest rows, and continue answers with the selection
        // dialog.
        TestSupport.offline { start(QuizActivity::class.java, "userIdSession" to id) }.findViewById<Button>(R.id.btnContinue).performClick()
        assertEquals("Please Select Appropriate Option", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        val a = start(QuizActivity::class.java, "userIdSession" to id)
        val rv = a.findViewById<RecyclerView>(R.id.rvquiz)
        // Waits until at least two interest rows are drawn, so that getChildAt(1) below exists.
        TestSupport.idleUntil { rv.adapter != null && rv.childCount > 1 }
        a.findViewById<Button>(R.id.btnWoman).performClick()
        a.findViewById<FloatingActionButton>(R.id.fabBisexual).performClick()
        a.findViewById<Button>(R.id.btnSingle).performClick()
        a.findViewById<Button>(R.id.btnContinue).performClick()
        // Gender, identity and status alone are refused while no interest is chosen.
        assertEquals("Please Select Appropriate Option", dialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Picks the second interest row, which is saved as "Relationship".
        rv.getChildAt(1).findViewById<FloatingActionButton>(R.id.fabInterest).performClick()
        a.findViewById<Button>(R.id.btnContinue).performClick()
        // Only a complete quiz leads home, and it also creates the login session.
        next(a, HomeMainActivity::class.java)
        val session = SessionManager(app)
        assertTrue(session.isLoggedIn)
        assertEquals(id, session.userDetails[SessionManager.KEY_ID])
        val p = profile(id)
        assertEquals(listOf("Woman", "Bisexual", "Single", "Relationship"), listOf("sex", "sexualIdentity", "maritalStatus", "Interest").map { p.getString(it) })
    }
}
