/*
 * Sends a user id and mobile number to the server's OTP endpoint and passes the result to an
 * optional UserFbOtpView. callUserFbOtp shows the progress bar, builds a Retrofit client and
 * queues the request. The reply's success flag picks onSuccess or onFail, and an unreadable reply
 * or a transport failure goes to onError. Each handler hides the progress bar before it notifies
 * the view.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.OtpFbDetails
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Both request values are read only when callUserFbOtp runs; a null view lets the request go out
 * with no UI feedback.
 */
class UserFbOtpPresenter(
        internal var vUserFbOtpView: UserFbOtpView? = null, internal var user_id: String, internal var mobile_number: String) {


    fun callUserFbOtp() {
        if (vUserFbOtpView != null) {
            vUserFbOtpView!!.showUserFbOtpProgressBar()
        }

        val okHttpClient = OkHttpClient()
        val retrofit = Retrofit.Builder()
                .baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient.newBuilder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .build())
                .build()


        val userApiService = retrofit.create(ApiServices::class.java)
        // The request carries only these two strings; the server's answer is read from the success
        // and message fields of OtpFbDetails.
        val call: Call<OtpFbDetails> = userApiService.getFbOtp(user_id, mobile_number)
        try {
            // The request runs off the calling thread; callUserFbOtp returns before any of the
            // handlers below has run.
            call.enqueue(object : Callback<OtpFbDetails> {
                override fun onResponse(call: Call<OtpFbDetails>, response: Response<OtpFbDetails>) {
                    try {
                        // A non-2xx reply has no parsed body, so !! throws here and the view gets
                        // onUserFbOtpError rather than a failure message.
                        val userSuccess = response.body()!!.success
                        val userMessage = response.body()!!.message
                        // A success value of "1" means the OTP request was accepted; any other
                        // value is passed on with its message as a failure.
                        if ("1".equals(userSuccess, ignoreCase = true)) {
                            onSuccess(userSuccess, userMessage)
                        } else {
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        onError()
                    }
                }

                // No response was received at all; only the throwable's text is logged, so the
                // view cannot tell a timeout apart from other errors.
                override fun onFailure(call: Call<OtpFbDetails>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError() } })
        } catch (e: Exception) {
        }

    }

    private fun onSuccess(success: String, message: String) {
        if (vUserFbOtpView != null) {
            vUserFbOtpView!!.hideUserFbOtpProgressBar()
            vUserFbOtpView!!.onUserFbOtpSuccess(success, message)
        }
    }

    private fun onError() {
        if (vUserFbOtpView != null) {
            vUserFbOtpView!!.hideUserFbOtpProgressBar()
            vUserFbOtpView!!.onUserFbOtpError()
        }
    }

    private fun onFail(message: String) {
        if (vUserFbOtpView != null) {
            vUserFbOtpView!!.hideUserFbOtpProgressBar()
            vUserFbOtpView!!.onUserFbOtpFail(message)
        }
    }
}
