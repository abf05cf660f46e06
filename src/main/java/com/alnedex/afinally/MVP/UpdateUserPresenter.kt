/*
 * Submits seven profile fields for one user through the ApiServices update call and reports the
 * outcome to an optional UpdateUserView. callUpdateUserDetails shows the progress bar, builds its
 * own Retrofit client and enqueues the request. The reply's success and message fields pick
 * onSuccess or onFail, and a missing body or a network failure leads to onError. Each of those
 * three handlers hides the progress bar before it reports, and all of them do nothing when the
 * view is null.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UpdateUserDetail
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The view may be null: the request is still sent, but nothing reaches the UI. The string fields
 * are read only when callUpdateUserDetails runs, so changes made to them before that call change
 * what is sent.
 */
class UpdateUserPresenter(internal var vUpdateUserView: UpdateUserView? = null,
                          internal var user_id: String,
                          internal var sex: String,
                          internal var sexual_identity: String,
                          internal var maritalStatus: String,
                          internal var dating_interest: String,
                          internal var profession: String,
                          internal var match_km: String) {


    fun callUpdateUserDetails() {
        if (vUpdateUserView != null) {
            vUpdateUserView!!.showUpdateUserViewProgressBar()
        }

        val okHttpClient = OkHttpClient()
        // A new OkHttpClient and Retrofit instance are built on every call, with 120 seconds
        // allowed for each of connect, read and write before the request fails into onFailure.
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
        val call: Call<UpdateUserDetail> = userApiService.getUpdateUserDetails(user_id, sex, sexual_identity, maritalStatus, dating_interest, profession, match_km)
        try {
            // enqueue returns at once and the callback runs later; on Android, Retrofit delivers
            // it on the main thread by default, so the view methods can update the UI.
            call.enqueue(object : Callback<UpdateUserDetail> {
                override fun onResponse(call: Call<UpdateUserDetail>, response: Response<UpdateUserDetail>) {
                    try {
                        // An HTTP error status leaves body() null, so !! throws and the catch
                        // sends the view the generic error instead of the server's message.
                        val userSuccess = response.body()!!.success
                        val userMessage = response.body()!!.message
                        // Only "1" counts as success; "0", an empty string or any other value goes
                        // to onFail along with the server's message.
                        if ("1".equals(userSuccess, ignoreCase = true)) {
                            onSuccess(userSuccess, userMessage)
                        } else {
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        onError() }
                }

                // Timeouts and connection failures arrive here; the throwable is only logged, and
                // the view is told only that an error happened.
                override fun onFailure(call: Call<UpdateUserDetail>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError() } })
        } catch (e: Exception) { }

    }

    private fun onSuccess(success: String, message: String) {
        if (vUpdateUserView != null) {
            vUpdateUserView!!.hideUpdateUserViewProgressBar()
            vUpdateUserView!!.onUpdateUserViewSuccess(success, message)
        }
    }

    private fun onError() {
        if (vUpdateUserView != null) {
            vUpdateUserView!!.hideUpdateUserViewProgressBar()
            vUpdateUserView!!.onUpdateUserViewError()
        }
    }

    private fun onFail(message: String) {
        if (vUpdateUserView != null) {
            vUpdateUserView!!.hideUpdateUserViewProgressBar()
            vUpdateUserView!!.onUpdateUserViewFail(message)
        }
    }
}
