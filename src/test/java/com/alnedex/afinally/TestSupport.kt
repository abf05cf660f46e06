package com.alnedex.afinally

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Helpers the tests share: they talk to the backend replacement and prosody that stubs/services.sh starts. */
object TestSupport {

    /** Runs the main looper until [done] holds: Retrofit, AsyncTask and XMPP answers arrive there. */
    fun idleUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(50)
        }
    }

    /** Posts a form to a backend endpoint, as the app's server would receive it. */
    fun api(endpoint: String, vararg fields: Pair<String, Any>): JSONObject {
        val c = URL(CommonUtilities.BASE_URL + endpoint + ".php").openConnection() as HttpURLConnection
        c.doOutput = true
        c.outputStream.use { o -> o.write(fields.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }.toByteArray()) }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /** A new 10-digit mobile number, so each run makes its own users. */
    fun newMobile() = (9000000000L + (Math.random() * 999999999).toLong()).toString()

    /** The text of the last "SMS" the backend sent to [mobile] (it cannot text, so it logs them). */
    fun lastSms(mobile: String): String {
        val log = File(System.getProperty("finally.run_dir", "target/run"), "backend.log")
        return log.readLines().last { it.startsWith("SMS to $mobile: ") }.substringAfter("SMS to $mobile: ")
    }

    /** The code in the last "SMS" to [mobile]. */
    fun lastOtp(mobile: String) = lastSms(mobile).substringAfterLast(": ").take(4)

    /** A user who went through every sign-up step, at the given place; returns the id. */
    fun newUser(name: String, sex: String, lat: Double, lon: Double, distance: String = "50", interests: String = "1"): String {
        val mobile = newMobile()
        val id = api("AddUserDetails", "device_id" to "d", "fcm_id" to "t", "mobile_number" to mobile).getString("userId")
        api("VerifyOtp", "user_id" to id, "user_otp" to lastOtp(mobile))
        api("AddUserName", "user_id" to id, "user_name" to name, "user_image_fburl" to "")
        api("AddUserLifeDetails", "user_id" to id, "birth_date" to "1995-04-7", "email_id" to "$id@mail.example", "city_id" to "1",
            "profession" to "Engineer", "distance" to distance, "login_fb" to "0")
        api("AddUserPersonalDetails", "user_id" to id, "sex" to sex, "sexual_identity" to "0", "dating_interest" to interests, "marital_status" to "0")
        api("AddUserLocation", "user_id" to id, "lat" to lat, "lon" to lon)
        return id
    }

    /** Runs [block] with the device offline, then brings the network back. */
    fun <T> offline(block: () -> T): T {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val net = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        try { return block() } finally { shadowOf(cm).setActiveNetworkInfo(net) }
    }

    /** Logs [id] in, as the app does after sign-up. */
    fun login(id: String) = SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(id)
}
