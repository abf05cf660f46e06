/*
 * Sends a like from one user to a partner and reports the result to a LikeView. callUserLike shows
 * the view's progress bar, builds a Retrofit client and enqueues getlike with the two ids, then
 * returns at once. The answer arrives later in onResponse or onFailure, and Retrofit on Android
 * runs these on the main thread, so they can update the view directly. Every outcome ends in
 * onSuccess, onFail or onError, and each of these hides the progress bar before notifying the
 * view.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.Like
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * vlike may be null; the request is still sent, but every view call is then skipped.
 */
public class LikePresenter(internal var vlike: LikeView? = null,internal var user_id: String,internal var partner_id: String) {
    public fun callUserLike() {
        if (vlike != null) {
            vlike!!.showLikeViewProgressBar()
        }
        // A new client and Retrofit instance are built on every call, with 120-second connect,
        // read and write timeouts.
        val okHttpClient = OkHttpClient()
        val retrofit = Retrofit.Builder()
            .baseUrl(CommonUtilities.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient.newBuilder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS).build())
            .build()
        val userApiService = retrofit.create<ApiServices>(ApiServices::class.java)
        val call = userApiService.getlike(user_id,partner_id)
        Log.e("like_uid",user_id)
        Log.e("like_pid",partner_id)
        try {
            call.enqueue(object : Callback<Like> {

                override fun onResponse(call: Call<Like>, response: Response<Like>) {
                    Log.e("onResponse",response.body()?.success.toString())
                    try {
                        // body() is a Java platform type, so a missing body makes this line throw,
                        // and the catch below reports onError.
                        val userSuccess = response.body().success
                        val userMessage = response.body().message


                        // Only the string "1" counts as success; "0", null or any other value goes
                        // to onFail with the server's message.
                        if ("1".equals(userSuccess, ignoreCase = true)) {

                            onSuccess(userSuccess, userMessage)


                        } else {
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        // This also catches exceptions thrown by the view's own callbacks in
                        // onSuccess or onFail, which then also get onError.
                        onError()

                    }

                }


                // Connection errors, timeouts and unparsable replies end here and reach the view
                // as onError, with no message.
                override fun onFailure(call: Call<Like>, t: Throwable) {
                    Log.e("onFailure",t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {
        }

    }

    private fun onSuccess(userSuccess: String, message: String) {
        if(vlike != null) {
            vlike!!.hideLikeViewProgressBar()
            vlike!!.onLikeViewSuccess(userSuccess, message)
        }
    }

    private fun onError() {
        if(vlike != null) {
            vlike!!.hideLikeViewProgressBar()
            vlike!!.onLikeViewError()
        }

    }

    private fun onFail(userMessage: String) {
        if(vlike != null) {
            vlike!!.hideLikeViewProgressBar()
            vlike!!.onLikeViewFail(userMessage)
        }
    }
}
