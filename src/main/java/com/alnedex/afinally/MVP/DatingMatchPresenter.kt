/*
 * Fetches dating matches for a user at a given position and reports them to an optional view.
 * callDatingMatchDetails shows the progress bar, builds a Retrofit client with 120-second timeouts
 * and enqueues getDatingMatch with the user id, latitude and longitude. The callback ends in one
 * of three view outcomes: success with the match list, fail when the server's success value is not
 * "1", or error for an empty list, a thrown exception or a network failure. Each handler hides the
 * progress bar before notifying the view.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.DatingMatchDetails
import com.alnedex.afinally.Model.PartnersData
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The id and coordinates are read when callDatingMatchDetails runs, so changing them afterwards
 * affects only later calls.
 */
class DatingMatchPresenter(internal var  vAddDatingMatchView: DatingMatchView? = null,internal var user_id: String,internal var user_lat: Double,var user_lon: Double) {
    fun callDatingMatchDetails() {
        //Progress bar
        if (vAddDatingMatchView != null) {
            vAddDatingMatchView!!.showDatingMatchProgressBar()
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

        // The id goes first, then latitude and longitude as Double values, in that order.
        val call = userApiService.getDatingMatch(user_id,user_lat ,user_lon )
        try {
            call.enqueue(object : Callback<PartnersData> {
                override fun onResponse(call: Call<PartnersData>, response: Response<PartnersData>) {
                    var matchdetails = ArrayList<DatingMatchDetails>()
                    try {

                        val userSuccess = response.body().getsuccess()
                        // Logs the raw success value at error level before it is checked.
                        Log.e("snew", userSuccess)
                        // Example: success "1" with four matches calls onSuccess with those four,
                        // "1" with no matches calls onError, and "0" calls onFail.
                        if ("1".equals(userSuccess, ignoreCase = true)) {

                            matchdetails = response.body().getPartnersData()

                            if (!matchdetails.isEmpty()) {
                                onSuccess(matchdetails)
                            } else {
                                onError()
                            }
                        } else {
                            onFail()
                        }
                    } catch (e: Exception) {
                        // Any exception while reading the body lands here and is reported as an
                        // error, not a fail.
                        onError()
                    }

                }

                override fun onFailure(call: Call<PartnersData>, t: Throwable) {

                    Log.e("onFailure", t.toString())
                    onError()
                }

            })
        } catch (e: Exception) {

        }

    }

    private fun onSuccess(matchdetails: ArrayList<DatingMatchDetails>) {
        if (vAddDatingMatchView != null) {
            vAddDatingMatchView!!.hideDatingMatchProgressBar()
            vAddDatingMatchView!!.onDatingMatchSuccess(matchdetails)
        }

    }

    private fun onError() {
        if (vAddDatingMatchView != null) {
            vAddDatingMatchView!!.hideDatingMatchProgressBar()
            vAddDatingMatchView!!.onDatingMatchError()
        }

    }

    /**
     * Reached only when the server answered with a success value other than "1"; unlike the
     * interest presenter, no value is passed on to the view.
     */
    private fun onFail() {
        if (vAddDatingMatchView != null) {
            vAddDatingMatchView!!.hideDatingMatchProgressBar()
            vAddDatingMatchView!!.onDatingMatchFail()
        }
    }
}
