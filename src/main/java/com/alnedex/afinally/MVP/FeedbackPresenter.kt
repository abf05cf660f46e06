/*
 * Submits a user's feedback text and reports the outcome to a FeedBackView. callUserFeedback shows
 * the progress bar and enqueues getFeedback with user_id and the feedback. The callback classifies
 * the reply, and each outcome hides the progress bar before calling the view's success, fail or
 * error method.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.FeedBack
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * feedback is sent as given, with no length or emptiness check, so an empty string is submitted
 * too.
 */
class FeedbackPresenter(internal var vFeedBackView: FeedBackView? = null, internal var user_id: String, internal var feedback: String) {


    fun callUserFeedback() {
        if (vFeedBackView != null) {
            vFeedBackView!!.showFeedBackViewProgressBar()
        }

        // Client and Retrofit are rebuilt on each call, with 120-second connect, read and write
        // timeouts.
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
        val call = userApiService.getFeedback(user_id, feedback)

        Log.e("feedback", feedback)

        try {
            call.enqueue(object : Callback<FeedBack> {
                override fun onResponse(call: Call<FeedBack>, response: Response<FeedBack>) {
                    try {
                        // This log reads the body before the fields do, so a null body throws here
                        // and the catch calls onError.
                        Log.e("onResponse", response.body()!!.success)
                        val userSuccess = response.body()!!.success
                        val userMessage = response.body()!!.message


                        // Only a success value of "1" reaches onSuccess; for example "0" passes
                        // the server's message to onFail.
                        if ("1".equals(userSuccess, ignoreCase = true)) {
                            onSuccess(userSuccess, userMessage)
                        } else {
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Connection errors and timeouts reach the view as a generic error, the same as a
                // malformed reply.
                override fun onFailure(call: Call<FeedBack>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {

        }

    }


    private fun onSuccess(success: String?, message: String) {
        if (vFeedBackView != null) {
            vFeedBackView!!.hideFeedBackViewProgressBar()
            vFeedBackView!!.onFeedBackViewSuccess(success, message)
        }
    }

    private fun onError() {
        if (vFeedBackView != null) {
            vFeedBackView!!.hideFeedBackViewProgressBar()
            vFeedBackView!!.onFeedBackViewError()
        }
    }

    /**
     * A fail still hides the progress bar first, so the view only has to show the message.
     */
    private fun onFail(message: String) {
        if (vFeedBackView != null) {
            vFeedBackView!!.hideFeedBackViewProgressBar()
            vFeedBackView!!.onFeedBackViewFail(message)
        }
    }

}
