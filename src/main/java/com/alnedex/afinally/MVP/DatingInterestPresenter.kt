/*
 * Loads the list of dating interests, which needs no user id, and reports it to an optional view.
 * callInterest shows the progress bar, builds a Retrofit client with 120-second timeouts and
 * enqueues getDatingInerest. The callback picks one of three view outcomes: success with the list,
 * fail carrying the server's success value, or a bare error for empty lists, exceptions and
 * network failures. Each handler hides the progress bar before notifying the view.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.DatingInterestData
import com.alnedex.afinally.Model.DatingInterestDetail
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DatingInterestPresenter(internal var vDatingInterest: DatingInterestView? = null) {

    fun callInterest() {

        //Progress bar
        if (vDatingInterest != null) {
            vDatingInterest!!.showDatingInterestProgressBar()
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

        val call = userApiService.getDatingInerest()
        try {
            call.enqueue(object : Callback<DatingInterestData> {
                override fun onResponse(call: Call<DatingInterestData>, response: Response<DatingInterestData>) {
                    // Starts empty and is replaced by the server list before the success flag is
                    // checked.
                    var datingInterest = ArrayList<DatingInterestDetail>()
                    try {
                        // The list is read before the success flag, so an exception here goes to
                        // onError even when the server sent a value other than "1".
                        datingInterest = response.body().getDatingInterestData()
                        val userSuccess = response.body().getsuccess()

                        // Example: success "0" calls onFail("0"), success "1" with an empty list
                        // calls onError, and success "1" with five interests calls onSuccess with
                        // those five.
                        if ("1".equals(userSuccess, ignoreCase = true)) {

                            if (!datingInterest.isEmpty()) {
                                onSuccess(datingInterest)
                            } else {
                                onError()
                            }
                        } else {
                            // The non-"1" success value is handed to the view unchanged.
                            onFail(userSuccess)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Network errors and timeouts are logged and then reported through onError, not
                // onFail, since there is no success value to pass.
                override fun onFailure(call: Call<DatingInterestData>, t: Throwable) {

                    Log.e("onFailure", t.toString())
                    onError()
                }

            })
        } catch (e: Exception) {

        }

    }

    private fun onSuccess(datinginterest: ArrayList<DatingInterestDetail>) {
        if (vDatingInterest != null) {
            vDatingInterest!!.hideDatingInterestProgressBar()
            vDatingInterest!!.onDatingInterestSuccess(datinginterest)
        }

    }

    private fun onError() {
        if (vDatingInterest != null) {
            vDatingInterest!!.hideDatingInterestProgressBar()
            vDatingInterest!!.onDatingInterestError()
        }

    }

    /**
     * Unlike onError, this path is reached only from a received response and forwards the server's
     * success value to the view.
     */
    private fun onFail(success: String) {
        if (vDatingInterest != null) {
            vDatingInterest!!.hideDatingInterestProgressBar()
            vDatingInterest!!.onDatingInterestFail(success)
        }

    }
}
