/*
 * Loads the gallery images of one user and reports them to an optional view.
 * callCurrentUserGallery shows the progress bar, builds a Retrofit client with 120-second timeouts
 * and enqueues getCurrentUserGallery(user_id). The callback sends a non-empty list to onSuccess.
 * Every other outcome ends in onError, which hides the progress bar and tells the view without a
 * reason. Both handlers check the view for null, so a detached view receives nothing.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserGalleryData
import com.alnedex.afinally.Model.UserProfileDetails
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * vCurrentUserGalleryView is public and may be replaced or set to null between calls; the
 * callbacks read whatever it holds when they run.
 */
class CurrentUserGalleryPresenter(var vCurrentUserGalleryView: CurrentUserGalleryView? = null,internal var user_id: String) {

    fun callCurrentUserGallery() {

        //Progress bar
        if (vCurrentUserGalleryView != null) {
            vCurrentUserGalleryView!!.showUserCurrentUserGalleryViewProgressBar()
        }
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

        // The request is built here but is not sent until enqueue below.
        val call = userApiService.getCurrentUserGallery(user_id)
        try {
            call.enqueue(object : Callback<UserGalleryData> {
                override fun onResponse(call: Call<UserGalleryData>, response: Response<UserGalleryData>) {
                    // Any exception while reading the body is caught below and turned into onError
                    // rather than escaping the callback.
                    try {
                        val userSuccess = response.body().success

                        var cUserImages = ArrayList<UserProfileDetails>()

                        // Example: success "1" with two images gives onSuccess with those two,
                        // while "1" with an empty list and "0" both reach onError.
                        if ("1".equals(userSuccess, ignoreCase = true)) {

                            cUserImages = response.body().getUserGalleryData()
                            if (!cUserImages.isEmpty()) {
                                onSuccess(cUserImages)
                            } else {
                                onError()
                            }
                        } else {
                            onError()
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Network errors and timeouts also end in onError after logging, so every failure
                // reaches the view the same way.
                override fun onFailure(call: Call<UserGalleryData>, t: Throwable) {

                    Log.e("onFailure", t.toString())
                    onError()
                }

            })
        } catch (e: Exception) {

        }

    }

    /**
     * Hides the progress bar before handing over the images, so the view has stopped it by the
     * time it gets the list.
     */
    private fun onSuccess(userImages: ArrayList<UserProfileDetails>) {
        if (vCurrentUserGalleryView != null) {
            vCurrentUserGalleryView!!.hideCurrentUserGalleryViewProgressBar()
            vCurrentUserGalleryView!!.onCurrentUserGalleryViewSuccess(userImages)
        }

    }

    private fun onError() {


        if (vCurrentUserGalleryView != null) {
            vCurrentUserGalleryView!!.hideCurrentUserGalleryViewProgressBar()
            vCurrentUserGalleryView!!.onCurrentUserGalleryViewError()
        }

    }
}
