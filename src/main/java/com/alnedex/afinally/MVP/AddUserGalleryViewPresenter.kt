/*
 * Uploads a user id and a list of multipart file parts to the gallery endpoint and reports the
 * outcome to an AddUserGalleryView. callUserGallery shows the progress bar, builds a Retrofit
 * client and enqueues the request. The response or failure arrives later on a callback, which
 * routes to onSuccess, onFail or onError. Each of those hides the progress bar before notifying
 * the view, and a null view turns every view call into a no-op.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserGallery
import java.util.concurrent.TimeUnit
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AddUserGalleryViewPresenter(var vUserGalleryView: AddUserGalleryView? = null,internal var user_id: RequestBody,var body: List<MultipartBody.Part>) {
    fun callUserGallery() {
        vUserGalleryView?.showUserGalleryViewProgressBar()
        // A new client is built on every call, and connect, read and write may each take up to 120
        // seconds before the request fails through onFailure.
        val okHttpClient = OkHttpClient()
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
        val call = userApiService.getUserGal(user_id,body)
        try {
            call.enqueue(object : Callback<UserGallery> {

                override fun onResponse(call: Call<UserGallery>, response: Response<UserGallery>) {
                    try {
                        // If body() is null, as Retrofit returns for a non-2xx status, the !!
                        // throws and the catch below reports it through onError instead of onFail.
                        val userSuccess = response.body()!!.success
                        val userMessage = response.body()!!.message
                        Log.e("success",userSuccess)
                        Log.e("message",userMessage)
                        // Only the string "1" counts as success, so "1" goes to onSuccess, while
                        // "0" or any other value passes the server message to onFail.
                        if ("1".equals(userSuccess, ignoreCase = true)) {
                            onSuccess(userSuccess,userMessage)
                        } else {
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Runs for network errors and timeouts, and the view only gets the error callback,
                // with no message.
                override fun onFailure(call: Call<UserGallery>, t: Throwable) {
                    Log.e("onFailure",t.toString())
                    onError()
                }
            })
        } catch(e: Exception) {

        }
    }
    private fun onSuccess(success:String,message:String) {
        vUserGalleryView?.hideUserGalleryViewProgressBar()
        vUserGalleryView?.onUserGalleryViewSuccess(success,message)
    }

    private fun onError() {
        vUserGalleryView?.hideUserGalleryViewProgressBar()
        vUserGalleryView?.onUserGalleryViewError()
    }

    private fun onFail(message: String) {
        vUserGalleryView?.hideUserGalleryViewProgressBar()
        vUserGalleryView?.onUserGalleryViewFail(message)
    }
}
