/*
 * Uploads a user's gallery images as one multipart request and passes the gallery that comes back
 * to an AddMultipleGallleryView. callGalleryRefresh shows the progress bar, enqueues
 * getMultipleUserGal with the user id part and the list of file parts, and returns before the
 * upload ends. In onResponse, success "1" with a non-empty image list goes to onSuccess, success
 * with no images or any exception goes to onError, and any other success value goes to onFail with
 * the server's message. Each of these private methods hides the progress bar before notifying the
 * view.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserGalleryData
import com.alnedex.afinally.Model.UserProfileDetails
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * user_id and body are sent unchanged, so the caller must build the RequestBody and the file parts
 * first; body is a var, so it can be replaced between calls.
 */
public class MultipleGalleryViewPresenter(internal var vAddMultipleGallleryView: AddMultipleGallleryView? = null,
                                          internal var user_id: RequestBody,
                                          var body: List<MultipartBody.Part>) {

    fun callGalleryRefresh() {
        if (vAddMultipleGallleryView != null) {
            vAddMultipleGallleryView!!.showAddMultipleGallleryViewProgressBar()
        }
        // A new client is built on every call; its 120-second connect, read and write timeouts
        // also limit how long a large upload may take.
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
        val call = userApiService.getMultipleUserGal(user_id,body)
        try {
            call.enqueue(object : Callback<UserGalleryData> {
                override fun onResponse(call: Call<UserGalleryData>, response: Response<UserGalleryData>) {
                    try {
                        // This starting value is only replaced on success and is never handed to
                        // the view while empty.
                        var imageDetails: ArrayList<UserProfileDetails> = ArrayList<UserProfileDetails>()
                        // Success and message are both read before the check, so a null body
                        // throws here and ends in onError through the catch.
                        val userSuccess = response.body().getsuccess()
                        val userMessage = response.body().getmessage()


                        if ("1".equals(userSuccess, ignoreCase = true)) {

                            imageDetails = response.body().getUserGalleryData()

                            // For example, success "1" with two images gives onSuccess with both,
                            // but success "1" with none gives onError, not onFail.
                            if (imageDetails.isNotEmpty()) {
                                onSuccess(userSuccess, userMessage,imageDetails)
                            } else {
                                onError()
                            }

                        } else {
                            // The server's message is passed on, so the view can show why the
                            // upload was refused.
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        // Exceptions thrown by the view's callbacks inside onSuccess or onFail are
                        // caught here too and also end in onError.
                        onError()

                    }

                }


                // Connection errors and upload timeouts end here and reach the view as onError.
                override fun onFailure(call: Call<UserGalleryData>, t: Throwable) {
                    Log.e("onFailure",t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {
        }

    }

    /**
     * Both the success flag and the message are passed on with the list, so the view receives all
     * three.
     */
    private fun onSuccess(userSuccess: String, userMessage: String, updatedImages: ArrayList<UserProfileDetails>) {
        if (vAddMultipleGallleryView != null) {
            vAddMultipleGallleryView!!.hideAddMultipleGallleryViewProgressBar()
            vAddMultipleGallleryView!!.onAddMultipleGallleryViewSuccess(userSuccess, userMessage,updatedImages)
        }
    }

    private fun onError() {
        if (vAddMultipleGallleryView != null) {
            vAddMultipleGallleryView!!.hideAddMultipleGallleryViewProgressBar()
            vAddMultipleGallleryView!!.onAddMultipleGallleryViewError()
        }

    }

    private fun onFail(userMessage: String) {
        if (vAddMultipleGallleryView != null) {
            vAddMultipleGallleryView!!.hideAddMultipleGallleryViewProgressBar()
            vAddMultipleGallleryView!!.onAddMultipleGallleryViewFail(userMessage)
        }
    }
}
