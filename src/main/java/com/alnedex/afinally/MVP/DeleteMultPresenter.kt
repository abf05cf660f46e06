/*
 * Asks the server to delete images for one user and reports the result to a DeleteMultView.
 * callDelete shows the progress bar and sends user_id and images_id asynchronously. The callback
 * sorts the reply into success, fail or error, and each of these hides the progress bar before
 * calling the matching view method.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.DeleteMuliple
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * images_id is sent as one string exactly as given, next to user_id, so any joining of several ids
 * must happen before construction.
 */
class DeleteMultPresenter(internal var vMultView: DeleteMultView? = null, internal var user_id: String, internal var images_id: String) {


    fun callDelete() {
        if (vMultView != null) {
            vMultView!!.showDeleteMultViewProgressBar()
        }

        // A fresh client with 120-second timeouts is built for each call, and nothing is cached
        // between calls.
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
        val call = userApiService.deleteUserImages(user_id, images_id)
        try {
            call.enqueue(object : Callback<DeleteMuliple> {
                override fun onResponse(call: Call<DeleteMuliple>, response: Response<DeleteMuliple>) {
                    try {
                        // A missing body throws on the !!, which skips the logging and success
                        // check and goes to onError.
                        val userSuccess = response.body()!!.success
                        val userMessage = response.body()!!.message

                        Log.e("success_deleteImage",userSuccess)
                        Log.e("message_deleteImage",userMessage)


                        // A success value of "1" goes to onSuccess; any other value goes to onFail
                        // with the message from the server.
                        if ("1".equals(userSuccess, ignoreCase = true)) {
                            onSuccess(userSuccess, userMessage)
                        } else {
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Network or conversion failures are logged and shown as a generic error without a
                // message.
                override fun onFailure(call: Call<DeleteMuliple>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {

        }

    }


    /**
     * Unlike the other presenters, success is non-null here, and the view receives the same string
     * that passed the "1" check.
     */
    private fun onSuccess(success: String, message: String) {
        if (vMultView != null) {
            vMultView!!.hideDeleteMultViewProgressBar()
            vMultView!!.onDeleteMultViewSuccess(success, message)
        }
    }

    private fun onError() {
        if (vMultView != null) {
            vMultView!!.hideDeleteMultViewProgressBar()
            vMultView!!.onDeleteMultViewError()
        }
    }

    private fun onFail(message: String) {
        if (vMultView != null) {
            vMultView!!.hideDeleteMultViewProgressBar()
            vMultView!!.onDeleteMultViewFail(message)
        }
    }

}
