/*
 * Robolectric tests for sign-up and OTP entry: phone sign-up, Facebook sign-in, a Facebook user's
 * mobile entry and OTP verification. Before each test the listed permissions are granted. Every
 * start sets a fixed ANDROID_ID, and after each test the facebook.* system properties set by
 * facebookLogin are cleared. Screens are driven through their buttons and fields, and awaitStarted
 * polls until the next activity appears. The OTP test also packs SMS PDUs by hand and broadcasts
 * them, to check that the screen reads the code from an incoming message and drops its receiver
 * and countdown once destroyed.
 */
package com.alnedex.afinally

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.telephony.SmsMessage
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.alnedex.afinally.TestSupport.api
import com.alnedex.afinally.TestSupport.idleUntil
import com.alnedex.afinally.TestSupport.lastOtp
import com.alnedex.afinally.TestSupport.lastSms
import com.alnedex.afinally.TestSupport.newMobile
import com.facebook.FacebookActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * All of these are granted before each test; a single test then denies one to exercise the
     * request path.
     */
    private val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_SMS, Manifest.permission.CAMERA)

    @Before
    fun grant() = shadowOf(app).grantPermissions(*perms)

    @After
    fun clearFacebook() = listOf("facebook.user_id", "facebook.email", "facebook.name").forEach { System.clearProperty(it) }

    private fun <T : Activity> start(c: Class<T>, vararg extras: Pair<String, String>) =
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4").let { Robolectric.buildActivity(c, Intent(app, c).apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get() }

    private fun Activity.field(id: Int) = findViewById<EditText>(id)
    private fun Activity.click(id: Int) = findViewById<Button>(id).performClick()
    /**
     * Polls until an activity is started and returns that intent, consuming it from the shadow's
     * queue.
     */
    private fun Activity.awaitStarted(): Intent { var i: Intent? = null; idleUntil { i = shadowOf(this).nextStartedActivity; i != null }; return i!! }

    /** An empty and a short number are refused on the field, and nothing starts. */
    private fun Activity.refuses(field: Int, button: Int) = listOf("", "98765").forEach {
        // Clears the error before each click, so that a leftover error from the previous value
        // cannot satisfy the check.
        field(field).setText(it); field(field).error = null; click(button)
        assertTrue(field(field).error != null)
        assertNull(shadowOf(this).nextStartedActivity)
    }

    /** A GSM 7-bit SMS-DELIVER PDU carrying [text] (basic-alphabet characters only). */
    private fun pdu(text: String): ByteArray {
        // Holds text.length septets of 7 bits, rounded up to whole bytes: 4 chars give (28+7)/8 =
        // 4 bytes, and 8 chars give 63/8 = 7.
        val ud = ByteArray((text.length * 7 + 7) / 8)
        // Character i starts at bit i*7. It is shifted by that offset within its byte and ORed in,
        // and the bits that spill past 8 go into the next byte when one exists. For i=1, bit 7
        // takes the low bit of the char, and its upper six bits land in byte 1.
        text.forEachIndexed { i, c -> val bit = i * 7; val v = c.code shl (bit % 8)
            ud[bit / 8] = (ud[bit / 8].toInt() or v).toByte(); if (bit / 8 + 1 < ud.size) ud[bit / 8 + 1] = (ud[bit / 8 + 1].toInt() or (v shr 8)).toByte() }
        // The fixed header's last byte is the septet count, text.length, followed by the packed
        // user data.
        return byteArrayOf(0, 4, 4, 0x81.toByte(), 0x21, 0x43, 0, 0, 0x62, 0x21, 0x71, 0x41, 0x03, 0x52, 0, text.length.toByte()) + ud
    }

    @Test
    fun phoneSignUpRefusesBadNumbersThenSendsAGoodOneToOtp_loggedInUserGoesHome() {
        val a = start(SignUpActivity::class.java)
        // Both the empty and the 5-digit number are refused on the field.
        a.refuses(R.id.etPhNo, R.id.btnNext)
        val mobile = newMobile()
        a.field(R.id.etPhNo).setText(mobile)
        a.click(R.id.btnNext)
        val otp = a.awaitStarted()
        assertEquals(OtpVerificationActivity::class.java.name, otp.component!!.className)
        assertEquals("1", otp.getStringExtra("usernew"))
        // Registering the same number again must return the id already passed on to the OTP
        // screen.
        val again = api("AddUserDetails", "device_id" to "d", "fcm_id" to "t", "mobile_number" to mobile)
        assertEquals(again.getString("userId"), otp.getStringExtra("userid"))

        TestSupport.login(otp.getStringExtra("userid")!!)
        // A logged-in user with every permission granted goes straight to Home.
        assertEquals(HomeMainActivity::class.java.name, shadowOf(start(SignUpActivity::class.java)).nextStartedActivity.component!!.className)
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)  // one missing: it is asked for, and Home waits
        val s = shadowOf(start(SignUpActivity::class.java))
        // With camera denied, the screen asks for permissions first, and the second null read
        // shows that Home is not started meanwhile.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", s.nextStartedActivity.action)
        assertNull(s.nextStartedActivity)
    }

    private fun facebookLogin(fbId: String): Intent {
        // Sets the Facebook identity as system properties before the sign-up screen opens.
        System.setProperty("facebook.user_id", fbId); System.setProperty("facebook.email", "$fbId@fb.example"); System.setProperty("facebook.name", "Fb User")
        val a = start(SignUpActivity::class.java)
        a.click(R.id.btnFbLogin)
        val req = shadowOf(a).nextStartedActivityForResult
        // Drains the duplicate plain start of FacebookActivity, so awaitStarted below sees the
        // screen that follows the login.
        shadowOf(a).nextStartedActivity  // the same FacebookActivity start
        val fb = Robolectric.buildActivity(FacebookActivity::class.java, req.intent).create().get()
        // Forwards FacebookActivity's own result code and intent to the sign-up screen as its
        // activity result.
        shadowOf(a).receiveResult(req.intent, shadowOf(fb).resultCode, shadowOf(fb).resultIntent)
        return a.awaitStarted()
    }

    @Test
    fun facebookSignInSendsANewUserToMobileEntry_aKnownOneHome() {
        val fbId = "fb" + newMobile()
        val next = facebookLogin(fbId)
        assertEquals(OtpFbMobileActivity::class.java.name, next.component!!.className)
        assertEquals(listOf(fbId, "1", "$fbId@fb.example", "Fb User"), listOf("userIdFB", "usernew", "uidemail", "username").map { next.getStringExtra(it) })
        val id = next.getStringExtra("userid")!!
        // Storing personal details makes this Facebook user a known one, so the next login goes
        // home.
        api("AddUserPersonalDetails", "user_id" to id, "sex" to "1", "sexual_identity" to "0", "dating_interest" to "1", "marital_status" to "0")

        assertEquals(HomeMainActivity::class.java.name, facebookLogin(fbId).component!!.className)
        assertEquals(id, SessionManager(app).userDetails[SessionManager.KEY_ID])
    }

    @Test
    fun facebookUsersMobileIsValidatedAndSentForAnOtp() {
        val id = api("AddUserFbDetails", "device_id" to "d", "fcm_id" to "t", "email_id" to "e@x", "facebook_id" to "fb" + newMobile()).getString("userId")
        val a = start(OtpFbMobileActivity::class.java, "userid" to id, "usernew" to "1", "userIdFB" to "f")
        a.refuses(R.id.etPhnum, R.id.btnSubmit)
        val mobile = newMobile()
        a.field(R.id.etPhnum).setText(mobile)
        a.click(R.id.btnSubmit)
        val otp = a.awaitStarted()
        assertEquals(OtpVerificationActivity::class.java.name, otp.component!!.className)
        assertEquals(listOf(id, "1", "f"), listOf("userid", "usernew", "userIdFB").map { otp.getStringExtra(it) })
        // The server recorded a 4-character code for the submitted number.
        assertEquals(4, lastOtp(mobile).length)
    }

    @Test
    fun otpRefusesEmptyAndWrongCodes_resendsAfterTheCountdown_andVerifiesTheCodeFromAnIncomingSms() {
        val mobile = newMobile()
        val id = api("AddUserDetails", "device_id" to "d", "fcm_id" to "t", "mobile_number" to mobile).getString("userId")
        val otpScreen = { user: String -> Robolectric.buildActivity(OtpVerificationActivity::class.java,
            Intent(app, OtpVerificationActivity::class.java).putExtra("userid", user).putExtra("usernew", "1")).setup() }
        val screen = otpScreen(id)
        val a = screen.get()
        a.click(R.id.btnVerify)
        assertTrue(a.field(R.id.etOtpVerify).error != null)
        // Picks a code certain to differ from the real one.
        a.field(R.id.etOtpVerify).setText(if (lastOtp(mobile) == "0000") "1111" else "0000")
        a.click(R.id.btnVerify)
        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        assertEquals("Invalid OTP, please try again", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)

        val firstSms = lastSms(mobile)
        // Moves the main looper 121 seconds ahead, after which the resend button must read
        // "Resend".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        assertEquals("Resend", a.findViewById<Button>(R.id.btnResend).text)
        a.click(R.id.btnResend)
        // Once tapped, the button leaves "Resend" as a new countdown starts.
        idleUntil { a.findViewById<Button>(R.id.btnResend).text != "Resend" }
        val sms = lastSms(mobile)
        // The resend delivered a new message.
        assertNotEquals(firstSms, sms)

        val p = pdu(sms)
        // Round-trips the hand-built PDU through the platform parser to prove the packing is
        // correct.
        assertEquals(sms, SmsMessage.createFromPdu(p, "3gpp").displayMessageBody)
        // An unrelated SMS comes first and must neither fill the field nor advance the screen.
        app.sendBroadcast(Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", arrayOf<Any>(pdu("Sale: 50% off"))).putExtra("format", "3gpp"))
        shadowOf(Looper.getMainLooper()).idle()
        app.sendBroadcast(Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", arrayOf<Any>(p)).putExtra("format", "3gpp"))
        val next = a.awaitStarted()
        // The OTP is taken from the matching SMS, written into the field and verified.
        assertEquals(lastOtp(mobile), a.field(R.id.etOtpVerify).text.toString())
        assertEquals(RegisterAvtarActivity::class.java.name, next.component!!.className)
        assertEquals(id, next.getStringExtra("userIdSession"))

        // Left, the screen keeps no receiver and no countdown.
        screen.pause().stop().destroy()
        // Records the button text right after destroy; with the looper advanced it must not
        // change.
        val countdown = a.findViewById<Button>(R.id.btnResend).text
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(countdown, a.findViewById<Button>(R.id.btnResend).text)
        // Matches on the class-name prefix, so inner and anonymous receivers declared in the
        // activity count too.
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver.javaClass.name.startsWith(OtpVerificationActivity::class.java.name) })

        // A resend the server refuses says so.
        val refused = otpScreen("0").get()
        // User "0" is unknown, so the server refuses the resend once the countdown has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        refused.click(R.id.btnResend)
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == "Try again" }
    }

    @Test
    fun otpLogsAKnownUserInAndSendsHome() {
        val mobile = newMobile()
        val id = api("AddUserDetails", "device_id" to "d", "fcm_id" to "t", "mobile_number" to mobile).getString("userId")
        // With usernew "0", a correct code logs the user in and goes home instead of to
        // registration.
        val a = start(OtpVerificationActivity::class.java, "userid" to id, "usernew" to "0")
        a.field(R.id.etOtpVerify).setText(lastOtp(mobile))
        a.click(R.id.btnVerify)
        assertEquals(HomeMainActivity::class.java.name, a.awaitStarted().component!!.className)
        assertEquals(id, SessionManager(app).userDetails[SessionManager.KEY_ID])
    }
}
