/*
 * Sends a user's about text to the server and reports the outcome to an AboutView. callAbout shows
 * the view's progress bar, then enqueues getabout with user_id and about_me on a newly built
 * Retrofit client. The async callback routes the reply to onSuccess, onFail or onError, and each
 * of these hides the progress bar before passing the result on. Every view call is guarded by a
 * null check, so a presenter with no view still sends the request but reports nothing.
 */
package com.alnedex.afinally.MVP

import android.util.Log

import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.AboutDetail

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AboutPresenter(internal var vAbout: AboutView?=null, internal var user_id:String, internal var about_me:String) {
    fun callAbout(){
        if (vAbout != null){
            vAbout!!.showAboutViewProgressBar()
        }
        val okHttpClient= OkHttpClient()

        // A new OkHttp client and Retrofit instance are built on each callAbout, each with
        // 120-second connect, read and write timeouts.
        val retrofit = Retrofit.Builder()
                .baseUrl(CommonUtilities.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient.newBuilder()
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS).build())
                .build()
        val USerApiService = retrofit.create(ApiServices::class.java)
        val call: Call<AboutDetail> = USerApiService.getabout(user_id, about_me)
        Log.e("about", about_me)
        try {
            call.enqueue(object : retrofit2.Callback<AboutDetail> {
                override fun onResponse(call: Call<AboutDetail>, response: retrofit2.Response<AboutDetail>) {
                    try {
                        val userSuccess = response.body()!!.success
                        val userMessage = response.body()!!.message
                        // Only a success field equal to "1" counts as success; "0", any other text
                        // or a null field goes to onFail with the server's message.
                        if ("1".equals(userSuccess, ignoreCase = true)) {
                            onSuccess(userSuccess, userMessage)
                        } else {
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        // A missing body lands here, because body() returns null (for example on a
                        // non-2xx status) and the !! throws; it is reported as an error, not a
                        // fail.
                        onError()
                    }

                }
                override fun onFailure(call: Call<AboutDetail>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    // Network and conversion failures take the same error path as a missing body.
                    onError()
                }
            })

        } catch (e: Exception) {
        }
    }
    private fun onSuccess(success: String?, message: String?) {
        if (vAbout != null){
            vAbout!!.hideAboutViewProgressBar()
            vAbout!!.onAboutViewSuccess(success, message)
        }
    }
    private fun onError() {
        if (vAbout != null){
            vAbout!!.hideAboutViewProgressBar()
            vAbout!!.onAboutViewError()
        }
    }

    private fun onFail(message: String?) {
        if (vAbout != null){
            vAbout!!.hideAboutViewProgressBar()
            vAbout!!.onAboutViewFail(message)
        }
    }
}
