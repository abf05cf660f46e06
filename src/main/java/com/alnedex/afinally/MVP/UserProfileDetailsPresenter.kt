/*
 * Loads the gallery entries for one user id and delivers them to a UserProfileDetailsView as a
 * list of UserProfileDetails. callGalleryDetails shows the progress bar, builds a Retrofit client
 * over CommonUtilities.BASE_URL with Gson conversion and 120-second timeouts, and enqueues
 * getPartnerGallery. A success flag of "1" with a non-empty list goes to onSuccess. A "1" with an
 * empty list, a missing body or a network error goes to onError. Any other flag goes to onFail,
 * which carries no server message.
 */
package com.alnedex.afinally.MVP

import android.util.Log

import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserGalleryData
import com.alnedex.afinally.Model.UserProfileDetails

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UserProfileDetailsPresenter{

    /**
     * May be null; the request then still runs, but results are dropped because every view call
     * checks it first.
     */
    internal var vUserProfileDetailsView: UserProfileDetailsView? = null
    internal var userId: String

    constructor(vUserProfileDetailsView: UserProfileDetailsView? = null, userId: String) {
        this.vUserProfileDetailsView = vUserProfileDetailsView
        this.userId=userId
    }
    //User Gallery API
    fun callGalleryDetails() {
        if(vUserProfileDetailsView!=null){
            vUserProfileDetailsView!!.showProgressBar()
        }
        val okHttpClient = OkHttpClient()
        val retrofit = Retrofit.Builder().baseUrl(CommonUtilities.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                okHttpClient.newBuilder().connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS)
                    .build()
            ).build()
        val userApiService = retrofit.create(ApiServices::class.java)
        //  Service Call
        val call = userApiService.getPartnerGallery(userId)
        try {
            call.enqueue(object : retrofit2.Callback<UserGalleryData> {

                override fun onResponse(
                    call: Call<UserGalleryData>,
                    response: Response<UserGalleryData>
                ) {
                    try {

                        // A non-2xx status leaves body() null, so the !! throws and the catch
                        // turns it into onError.
                        val success = response.body()!!.getsuccess()

                        if ("1".equals(success, ignoreCase = true)) {
                            val productDetails = response.body()!!.getUserGalleryData()
                            // An empty gallery is treated as an error, not a failure, so the
                            // view's onError also covers the no-items case.
                            if (!productDetails.isEmpty()) {
                                onSuccess(productDetails)
                            } else {
                                onError()
                            }
                        } else {

                            onFail()
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Timeouts after 120 seconds and connection failures arrive here and end in
                // onError.
                override fun onFailure(call: Call<UserGalleryData>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {
        }


    }

    //Api Response call to view
    //Success
    private fun onSuccess(productDetails: ArrayList<UserProfileDetails>) {
        // Hides the progress bar first, then passes the list exactly as parsed from the response.
        if (vUserProfileDetailsView != null) {
            vUserProfileDetailsView!!.hideProgressBar()
            vUserProfileDetailsView!!.onSuccess(productDetails)
        }
    }
    //Api Response call to view
    //Error
    private fun onError() {
        if (vUserProfileDetailsView != null) {
            vUserProfileDetailsView!!.hideProgressBar()
            vUserProfileDetailsView!!.onError()
        }
    }
    //Api Response call to view
    //when fail status come
    private fun onFail() {
        if (vUserProfileDetailsView != null) {
            vUserProfileDetailsView!!.hideProgressBar()
            vUserProfileDetailsView!!.onFail()
        }
    }
}
