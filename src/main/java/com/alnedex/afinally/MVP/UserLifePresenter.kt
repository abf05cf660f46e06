/*
 * Sends a user's birth date, email, city, profession, distance and login method to the server and
 * reports the result to an optional UserLifeView. callUserLife shows the progress bar, then
 * enqueues the ApiServices request on a newly built Retrofit client. When the call completes, the
 * success flag sends the server's message to onSuccess or onFail, while a missing body or a
 * transport error goes to onError. Each handler first hides the progress bar and does nothing if
 * the view is null.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserLife
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The seven strings are passed to the request in constructor order; they can be reassigned before
 * callUserLife, which reads them when it builds the call.
 */
class UserLifePresenter(internal var vUserLife: UserLifeView? = null,
                        internal var user_id: String,
                        internal var birth_date: String,
                        internal var email_id: String,
                        internal var city_id: String,
                        internal var profession: String,
                        internal var distance: String,
                        internal var loginwith: String) {


    fun callUserLife() {
        if (vUserLife != null) {
            vUserLife!!.showUseLifeProgressBar()
        }

        val okHttpClient = OkHttpClient()
        // The client is not reused between calls; each attempt gets fresh 120-second connect, read
        // and write timeouts.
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
        // Argument order must follow the parameter order of getUserLifeDetails, since every
        // argument is a String and a swap would still compile.
        val call: Call<UserLife> = userApiService.getUserLifeDetails(user_id, birth_date, email_id, city_id, profession, distance, loginwith)
        try {
            call.enqueue(object : Callback<UserLife> {
                override fun onResponse(call: Call<UserLife>, response: Response<UserLife>) {
                    try {
                        // The body is read twice with !!; if it is null, for example on an HTTP
                        // error status, the exception ends in onError.
                        val userSuccess = response.body()!!.success
                        val userMessage = response.body()!!.message
                        // For example, a reply with success "1" shows the server's message as a
                        // success, while success "0" shows the same message through
                        // onUserLifeFail.
                        if ("1".equals(userSuccess, ignoreCase = true)) {
                            onSuccess(userSuccess, userMessage)
                        } else {
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        onError()
                    }
                }

                // Connection errors and timeouts land here; the cause goes only to the log, and
                // the view receives the generic error callback.
                override fun onFailure(call: Call<UserLife>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError() } })
        } catch (e: Exception) { }

    }

    private fun onSuccess(success: String, message: String) {
        if (vUserLife != null) {
            vUserLife!!.hideUserLifeProgressBar()
            vUserLife!!.onUserLifeSuccess(success, message)
        }
    }

    private fun onError() {
        if (vUserLife != null) {
            vUserLife!!.hideUserLifeProgressBar()
            vUserLife!!.onUserLifeError()
        }
    }

    private fun onFail(message: String) {
        if (vUserLife != null) {
            vUserLife!!.hideUserLifeProgressBar()
            vUserLife!!.onUserLifeFail(message)
        }
    }
}
