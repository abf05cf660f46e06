/*
 * Submits a user's id and one-time code to the server and reports the result to a UserOtpView.
 * callUserOtp shows the progress bar, builds a Retrofit client over CommonUtilities.BASE_URL with
 * Gson conversion and 120-second timeouts, and enqueues getOTP asynchronously. A success flag of
 * "1" leads to onSuccess, any other flag leads to onFail with the server's message, and a missing
 * body or a network error leads to onError. Each path hides the progress bar before calling the
 * view.
 */
package com.alnedex.afinally.MVP

import android.util.Log

import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserOtp

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UserOtpPresenter {

    internal var vUserOtpView: UserOtpView? = null
    internal  var user_id: String
    internal  var user_otp: String

    /**
     * The id and code are fixed here, so checking a different code needs a new presenter or a
     * reassignment of user_otp before callUserOtp.
     */
    constructor(vUserOtpView: UserOtpView? = null, user_id: String, user_otp: String) {
        this.vUserOtpView = vUserOtpView
        this.user_id = user_id
        this.user_otp = user_otp
    }
    //User Otp API
    fun callUserOtp() {
        if(vUserOtpView!=null){
            vUserOtpView!!.showUserOtpProgressBar()
        }
        val okHttpClient = OkHttpClient()
        val retrofit = Retrofit.Builder().baseUrl(CommonUtilities.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                okHttpClient.newBuilder().connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS)
                    .build()
            ).build()
        val userApiService = retrofit.create(ApiServices::class.java)
        //  Service Call
        val call = userApiService.getOTP(user_id,user_otp)
        try {
            call.enqueue(object : retrofit2.Callback<UserOtp> {

                override fun onResponse(
                    call: Call<UserOtp>,
                    response: Response<UserOtp>
                ) {
                    try {

                        // An unparsable or non-2xx reply leaves body() null, and the resulting
                        // exception is reported through onError.
                        val userSuccess = response.body()!!.getSuccess()
                        val userMessage = response.body()!!.getMessage()

                        if ("1".equals(userSuccess, ignoreCase = true)) {
                            onSuccess(userSuccess, userMessage)
                        } else {
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Reached for transport problems such as a timeout or no connection, which are
                // reported to the view the same way as a bad reply.
                override fun onFailure(call: Call<UserOtp>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {
        }


    }

    //Api Response call to view
    //Success
    private fun onSuccess(success: String, message: String) {
        if (vUserOtpView != null) {
            vUserOtpView!!.hideUserOtpProgressBar()
            vUserOtpView!!.onUserOtpSuccess(success,message)
        }
    }
    //Api Response call to view
    //Error
    private fun onError() {
        if (vUserOtpView != null) {
            vUserOtpView!!.hideUserOtpProgressBar()
            vUserOtpView!!.onUserOtpError()
        }
    }
    //Api Response call to view
    //when fail status come
    private fun onFail(message: String) {
        // Passes the server's message on so the view can show why the request did not succeed.
        if (vUserOtpView != null) {
            vUserOtpView!!.hideUserOtpProgressBar()
            vUserOtpView!!.onUserOtpFail(message)
        }
    }
}
