/*
 * Sends a user id with sex, sexual identity, dating interest and marital status as plain strings,
 * and reports the outcome to a UserPersonalDetailView. callUserPersonalDetails shows the progress
 * bar, builds a Retrofit client, logs three of the values and enqueues the call. The callback
 * sorts the reply into onSuccess, onFail or onError, and each of these hides the progress bar
 * before telling the view. With a null view nothing is shown or reported.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserPersonalDetail
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AddUserPersonalDetailPresenter(internal var vPersonalDetailsView: UserPersonalDetailView? = null,internal var user_id: String,internal var sex: String,internal var sexual_identity: String,internal var dating_interest: String,internal var marital_status: String) {
    fun callUserPersonalDetails() {
        vPersonalDetailsView?.showUserPersonalProgressBar()
        // Each call builds its own client, and if connect, read or write takes longer than 120
        // seconds, the request fails through onFailure.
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
        // All five arguments are Strings, so the compiler will not catch a swap, and their order
        // must follow getUserPersonalDetails.
        val call = userApiService.getUserPersonalDetails(user_id,sex,sexual_identity,dating_interest,marital_status)
        // These values are logged at error level before the request is sent, while user_id and
        // dating_interest are not logged.
        Log.e("marital_status",marital_status)
        Log.e("sexual_identity",sexual_identity)
        Log.e("sex",sex)
        try {
            call.enqueue(object : Callback<UserPersonalDetail> {
                override fun onResponse(call: Call<UserPersonalDetail>, response: Response<UserPersonalDetail>) {
                    try {
                        // A null body throws at the !!, and the catch turns it into onError, the
                        // same result a network failure gives.
                        val userSuccess = response.body()!!.success
                        val userMessage = response.body()!!.message
                        // Success needs the value "1" in any case. Otherwise the fail callback
                        // receives the server's message.
                        if ("1".equals(userSuccess, ignoreCase = true)) {
                            onSuccess(userSuccess,userMessage)
                        } else {
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Network errors and timeouts land here; the Throwable is logged but not passed to
                // the view.
                override fun onFailure(call: Call<UserPersonalDetail>, t: Throwable) {
                    Log.e("onFailure",t.toString())
                    onError()
                }
            })
        } catch(e: Exception) {

        }
    }
    /**
     * The success value passed on here is always "1", because only that value reaches this method.
     */
    private fun onSuccess(success:String,message:String) {
        vPersonalDetailsView?.hideUserPersonalProgressBar()
        vPersonalDetailsView?.onUserPersonalSuccess(success,message)
    }

    private fun onError() {
        vPersonalDetailsView?.hideUserPersonalProgressBar()
        vPersonalDetailsView?.onUserPersonalError()
    }

    private fun onFail(message: String) {
        vPersonalDetailsView?.hideUserPersonalProgressBar()
        vPersonalDetailsView?.onUserPersonalFail(message)
    }
}
