/*
 * Fetches the people near a user's position who match them and hands the list to a
 * MatchPersonsView. getAllMatch shows the progress bar, enqueues getDatingMatchNearBy with the
 * user id, latitude and longitude, and returns before the reply comes. Retrofit then calls
 * onResponse or onFailure, which pick one of the private onSuccess, onError or onFail. Each of
 * these hides the progress bar before calling the view method of the same name, and does nothing
 * when the view is null.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.MatchPerson
import com.alnedex.afinally.Model.PartnersMapData
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * vMatchView may be null; the request is still made, but no result is shown.
 */
public class MatchPersonPresenter(internal var vMatchView: MatchPersonsView? = null,
                                  internal var userid: String,internal var user_lat: Double,var user_lon: Double) {


    public fun getAllMatch() {
        if (vMatchView != null) {
            vMatchView!!.showProgressBar()
        }
        // New OkHttp and Retrofit objects are built for each request, with every timeout set to
        // 120 seconds.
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
        val call = userApiService.getDatingMatchNearBy(userid,user_lat,user_lon)
        try {
            call.enqueue(object : Callback<PartnersMapData> {
                override fun onResponse(call: Call<PartnersMapData>, response: Response<PartnersMapData>) {
                    // The empty list is only a starting value; on success it is replaced by the
                    // server's list and is never passed on itself.
                    var MatchPersonsList: ArrayList<MatchPerson> = ArrayList<MatchPerson>()
                    try {
                        // A null body makes this throw, and the catch turns that into onError.
                        val userSuccess = response.body().getsuccess()

                        if ("1".equals(userSuccess, ignoreCase = true)) {

                            MatchPersonsList = response.body().getPartnersMapData()
                            // A successful reply with no partners counts as an error, not a
                            // failure: success "1" with an empty list gives onError, while success
                            // "0" gives onFail.
                            if (MatchPersonsList.isNotEmpty()) {
                                onSuccess(MatchPersonsList)
                            } else {
                                onError()
                            }

                        } else {
                            // No server message is read here, so the view only learns that the
                            // request failed.
                            onFail()
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Network errors and replies that cannot be parsed into PartnersMapData reach the
                // view as onError.
                override fun onFailure(call: Call<PartnersMapData>, t: Throwable) {
                    Log.e("onFailure",t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {
        }

    }


    private fun onSuccess(MatchpersonPresenterList: ArrayList<MatchPerson>) {
        if (vMatchView != null) {
            vMatchView!!.hideProgressBar()
            vMatchView!!.onSuccess(MatchpersonPresenterList)
        }
    }

    private fun onError() {
        if (vMatchView != null) {
            vMatchView!!.hideProgressBar()
            vMatchView!!.onError()
        }
    }

    private fun onFail() {
        if (vMatchView != null) {
            vMatchView!!.hideProgressBar()
            vMatchView!!.onFail()
        }
    }

}
