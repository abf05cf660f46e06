/*
 * Sends device and FCM ids with an email and Facebook id to the server, and passes the user id and
 * new-user flag it returns to an AddUserFbDetailsView. callUserFbDetails shows the progress bar
 * and enqueues getUserFbDetails on a newly built Retrofit client. The async callback branches on
 * the success field to onSuccess or onFail, or goes to onError when the body is missing or the
 * call fails. Each of the three hides the progress bar before notifying the view, and all view
 * calls are skipped while the view reference is null.
 */
package com.alnedex.afinally.MVP

import android.util.Log

import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.AddUserFbDetails

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AddUserFbDetailPresenter(internal var vAddUserFbDetailsView: AddUserFbDetailsView? = null, internal var device_id:String,
                               internal var fcm_id:String, internal var email_id:String, internal var facebook_id:String) {
    fun callUserFbDetails() {
        if (vAddUserFbDetailsView != null){
            vAddUserFbDetailsView!!.showUserFbProgressBar()
        }
        val okHttpClient= OkHttpClient()

        // A separate client with 120-second connect, read and write timeouts is built for each
        // call rather than shared.
        val retrofit = Retrofit.Builder()
                .baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient.newBuilder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS).build())
                .build()
        val USerApiService = retrofit.create(ApiServices::class.java)

        val call: Call<AddUserFbDetails> = USerApiService.getUserFbDetails(device_id, fcm_id, email_id, facebook_id)
        try {
            call.enqueue(object : Callback<AddUserFbDetails> {
                override fun onResponse(call: Call<AddUserFbDetails>, response: Response<AddUserFbDetails>) {
                    try {
                        // Every field is read through body()!!, so a null body throws here and is
                        // handled by the catch below as an error.
                        val userSuccess = response.body()!!.success
                        val userId = response.body()!!.userId
                        val is_user_new = response.body()!!.is_user_new
                        val userMessage = response.body()!!.message
                        // Only "1" selects success; for example "0" or a null success field sends
                        // userMessage to onFail instead.
                        if ("1".equals(userSuccess, ignoreCase = true)) {
                            onSuccess(userSuccess, userId,is_user_new, userMessage)
                        } else {
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        onError()
                    }
                }
                // Timeouts and other network failures end here and are logged before being shown
                // as an error.
                override fun onFailure(call: Call<AddUserFbDetails>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {
        }
    }
    private fun onSuccess(success: String, user_id: String, is_user_new: String, message: String) {
        if (vAddUserFbDetailsView != null){
            vAddUserFbDetailsView!!.hideUserFbProgressBar()
            vAddUserFbDetailsView!!.onUserFbSuccess(success, user_id,is_user_new, message)
        }
    }
    /**
     * Used both for transport failures and for replies whose body could not be read, so the view
     * cannot tell these two apart.
     */
    private fun onError() {
        if (vAddUserFbDetailsView != null){
            vAddUserFbDetailsView!!.hideUserFbProgressBar()
            vAddUserFbDetailsView!!.onUserFbError()
        }
    }
    private fun onFail(message: String) {
        if (vAddUserFbDetailsView != null){
            vAddUserFbDetailsView!!.hideUserFbProgressBar()
            vAddUserFbDetailsView!!.onUserFbFail(message)
        }
    }
}
