/*
 * Sends a dislike from one user about a partner and reports the result to a DisLikeView.
 * callUserDisLike shows the progress bar, builds a client and enqueues the request. The callback
 * then routes the reply to a success, fail or error handler, and each of these first hides the
 * progress bar and then tells the view.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.DisLike
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * user_id and partner_id are passed to getDislike in that order; a null view turns every callback
 * into a no-op.
 */
class DisLikePresenter(internal var vDislike: DisLikeView? = null, internal var user_id: String, internal var partner_id: String) {


    fun callUserDisLike() {
        if (vDislike != null) {
            vDislike!!.showDisLikeViewProgressBar()
        }

        // Each call builds its own client with 120-second timeouts, so a slow server can leave the
        // progress bar up that long.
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
        val call = userApiService.getDislike(user_id, partner_id)

        Log.e("dislike_uid", user_id)
        Log.e("dislike_pid", partner_id)


        try {
            call.enqueue(object : Callback<DisLike> {
                override fun onResponse(call: Call<DisLike>, response: Response<DisLike>) {
                    try {
                        // Reading body()!! twice means a null body throws on the first read and
                        // goes straight to onError.
                        val userSuccess = response.body()!!.success
                        val userMessage = response.body()!!.message


                        // Success requires the field to equal "1" (case is ignored); for example
                        // "0" or null calls onFail(userMessage).
                        if ("1".equals(userSuccess, ignoreCase = true)) {
                            onSuccess(userSuccess, userMessage)
                        } else {
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Reached when no usable HTTP response arrives; the error carries no message to
                // the view.
                override fun onFailure(call: Call<DisLike>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {

        }

    }


    /**
     * The success string is passed on as it arrived, so the view always receives "1" in some case.
     */
    private fun onSuccess(success: String?, message: String) {
        if (vDislike != null) {
            vDislike!!.hideDisLikeViewProgressBar()
            vDislike!!.onDisLikeViewSuccess(success, message)
        }
    }

    private fun onError() {
        if (vDislike != null) {
            vDislike!!.hideDisLikeViewProgressBar()
            vDislike!!.onDisLikeViewError()
        }
    }

    private fun onFail(message: String) {
        if (vDislike != null) {
            vDislike!!.hideDisLikeViewProgressBar()
            vDislike!!.onDisLikeViewFail(message)
        }
    }

}
