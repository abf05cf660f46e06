/*
 * Reads the raw PDUs from an incoming SMS broadcast and pulls a code from each message body. When
 * the code is all digits, it rebroadcasts it within this app under the "verifiybroadcast" action
 * with a "verificationcode" extra. It then unregisters itself through the received context and
 * stops, so later messages are not examined. Exceptions are logged under the class's simple name.
 */
package com.alnedex.afinally.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsMessage
import android.util.Log

class SmsReceiver : BroadcastReceiver()   {


    companion object {

        private val TAG = SmsReceiver::class.java
            .getSimpleName()
    }

    override fun onReceive(context: Context, intent: Intent) {

        val bundle = intent.extras
        if (bundle != null) {

            try {

                val pdusObj = bundle.get("pdus") as Array<Any>

                for (i in pdusObj.indices) {

                    val currentMessage = SmsMessage
                        .createFromPdu(pdusObj[i] as ByteArray)
                    currentMessage
                        .displayOriginatingAddress

                    val message = currentMessage.displayMessageBody

                    // Fetch verification code from message and broadcast it
                    val verificationCode: String? = getVerificationCode(message)
                    // Another SMS, or a part without the numeric code, is skipped and the receiver
                    // waits on.
                    if (verificationCode == null || !verificationCode.all { it.isDigit() }) continue

                    val iOtpVerification = Intent("verifiybroadcast")
                    iOtpVerification.putExtra("verificationcode", verificationCode)
                    // Limits delivery to receivers in this app's package.
                    iOtpVerification.setPackage(context.packageName)
                    context.sendBroadcast(iOtpVerification)

                    context.unregisterReceiver(this)
                    break
                }

            } catch (e: Exception) {
                Log.e(TAG, "Exception: " + e.message)
            }

        }

    }

    // Takes the 4 characters that follow ": " in the message
    private    fun getVerificationCode(message: String): String? {
        var code: String? = null
        val index = message.indexOf(":")

        if (index != -1) {
            // For "Code: 4821 ok", ':' is at index 4, so start is 6 and the result is "4821". The
            // character after the colon is skipped whatever it is. Fewer than four remaining
            // characters make substring throw, which ends the loop through the catch in onReceive.
            val start = index + 2
            val length = 4
            code = message.substring(start, start + length)
            return code
        }

        return code
    }

}
