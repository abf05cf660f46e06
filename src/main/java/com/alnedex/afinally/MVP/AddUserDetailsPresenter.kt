/*
 * Sends device, FCM and mobile-number details to the server and hands back the user id and
 * new-user flag it returns to an AddUserDetailsView. callUserDetails shows the progress bar and
 * enqueues getUserDetails on a freshly built Retrofit client. The response callback then picks one
 * of three outcomes: onSuccess with the returned fields, onFail with the server message, or
 * onError. Each outcome hides the progress bar before calling the view, and nothing reaches the
 * view while its reference is null.
 */
package com.alnedex.afinally.MVP

import android.util.Log

import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.AddUserDetails

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AddUserDetailsPresenter(internal var vAddUserDetailsView: AddUserDetailsView? = null, internal var device_id:String,
                              internal var fcm_id:String, var mobile_number:String) {
    fun callUserDetails() {
        if (vAddUserDetailsView != null){
            vAddUserDetailsView!!.showUsreProgressBar()
        }
        val okHttpClient= OkHttpClient()

        // Client and Retrofit are rebuilt on every call, with 120-second connect, read and write
        // timeouts.
        val retrofit = Retrofit.Builder()
                .baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient.newBuilder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS).build())
                .build()
        val USerApiService = retrofit.create(ApiServices::class.java)
        val call: Call<AddUserDetails> = USerApiService.getUserDetails(device_id, fcm_id, mobile_number)
        try {
            call.enqueue(object : Callback<AddUserDetails> {
                override fun onResponse(call: Call<AddUserDetails>, response: Response<AddUserDetails>) {
                    try {
                        // All four fields are read before branching, so a null body throws on the
                        // first read and goes to onError; a fail reply still needs a body even
                        // though userId and is_user_new are then unused.
                        val userSuccess = response.body()!!.success
                        val userId = response.body()!!.userId
                        val is_user_new = response.body()!!.is_user_new
                        val userMessage = response.body()!!.message
                        // Success is the literal "1"; any other value, including null, goes to
                        // onFail.
                        if ("1".equals(userSuccess, ignoreCase = true)) {
                            onSuccess(userSuccess, userId,is_user_new, userMessage)
                        } else {
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        onError()
                    }
                }
                // Reached for transport failures such as a timeout after 120 seconds; the
                // throwable is logged, then shown as an error.
                override fun onFailure(call: Call<AddUserDetails>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {
        }
    }
    private fun onSuccess(success: String, user_id: String, is_user_new: String, message: String) {
        if (vAddUserDetailsView != null){
            vAddUserDetailsView!!.hideUserProgressBar()
            vAddUserDetailsView!!.onUserSuccess(success, user_id,is_user_new, message)
        }
    }
    /**
     * onError means no usable answer arrived, while onFail means the server answered with a status
     * other than "1".
     */
    private fun onError() {
        if (vAddUserDetailsView != null){
            vAddUserDetailsView!!.hideUserProgressBar()
            vAddUserDetailsView!!.onUserError()
        }
    }
    private fun onFail(message: String) {
        if (vAddUserDetailsView != null){
            vAddUserDetailsView!!.hideUserProgressBar()
            vAddUserDetailsView!!.onUserFail(message)
        }
    }
}
