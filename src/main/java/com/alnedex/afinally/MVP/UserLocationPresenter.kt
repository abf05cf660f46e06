/*
 * Sends a user's id and latitude/longitude to the server and reports the outcome to a
 * UserLocationView. callUserLocation shows the view's progress bar, builds a Retrofit client over
 * CommonUtilities.BASE_URL with Gson conversion, and enqueues getUserlocation without blocking.
 * The callback routes the reply to onSuccess, onFail or onError, and each of these hides the
 * progress bar before notifying the view. With a null view the request still runs, but no result
 * is reported.
 */
package com.alnedex.afinally.MVP

import android.util.Log

import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserLocationDetail

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UserLocationPresenter{

    /**
     * Nullable so the presenter can run without a screen; every use below is guarded by a null
     * check.
     */
    internal var vUserLocation: UserLocationView? = null
    internal  var user_id: String
    internal  var lat: Double
    internal  var lon: Double

    constructor(vUserLocation: UserLocationView? = null, user_id: String, lat: Double, lon: Double) {
        this.vUserLocation = vUserLocation
        this.user_id = user_id
        this.lat = lat
        this.lon = lon
    }
    //User Location API
    fun callUserLocation() {
        if(vUserLocation!=null){
            vUserLocation!!.showUserLocationProgressBar()
        }
        // A new client is built on each call; newBuilder copies it and sets the connect, read and
        // write timeouts to 120 seconds each.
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
        val call = userApiService.getUserlocation(user_id,lat,lon)
        Log.e("lat",lat.toString())
        Log.e("lon",lon.toString())
        try {
            // enqueue returns at once and runs the request in the background; on Android, Retrofit
            // posts these callbacks to the main thread, so the view can update its UI directly.
            call.enqueue(object : retrofit2.Callback<UserLocationDetail> {

                override fun onResponse(
                    call: Call<UserLocationDetail>,
                    response: Response<UserLocationDetail>
                ) {
                    try {

                        // body() is null when the HTTP status is not 2xx, so the !! throws and the
                        // catch below reports onError rather than onFail.
                        val userSuccess = response.body()!!.getSuccess()
                        val userMessage = response.body()!!.getMessage()
                        Log.e("success",response.body()!!.getSuccess())
                        Log.e("message",response.body()!!.getMessage())

                        // Only a success flag equal to "1" counts as success; for example, "0"
                        // sends the server's message to onFail.
                        if ("1".equals(userSuccess, ignoreCase = true)) {
                            onSuccess(userSuccess, userMessage)
                        } else {
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                override fun onFailure(call: Call<UserLocationDetail>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {
        }


    }

    //Api Response call to view
    //Success
    private fun onSuccess(success: String, message: String) {
        if (vUserLocation != null) {
            vUserLocation!!.hideUserLocationProgressBar()
            vUserLocation!!.onUserLocationSuccess(success,message)
        }
    }
    //Api Response call to view
    //Error
    private fun onError() {
        if (vUserLocation != null) {
            vUserLocation!!.hideUserLocationProgressBar()
            vUserLocation!!.onUserLocationError()
        }
    }
    //Api Response call to view
    //when fail status come
    private fun onFail(message: String) {
        if (vUserLocation != null) {
            vUserLocation!!.hideUserLocationProgressBar()
            vUserLocation!!.onUserLocationFail(message)
        }
    }
}
