/*
 * Sends an account-deletion request for one user and reports the result to a DeleteAccountView.
 * callDeleteAccount shows the progress bar, then sends the request asynchronously. The callback
 * passes each outcome to one of three private handlers, and each handler hides the progress bar
 * before notifying the view.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.DeleteAccount
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The view may be null; the request is still sent, but nothing is shown or reported.
 */
class DeleteAccountPresenter(internal var vDeleteAccountView: DeleteAccountView? = null, internal var user_id: String) {


    fun callDeleteAccount() {
        if (vDeleteAccountView != null) {
            vDeleteAccountView!!.showDeleteAccountViewProgressBar()
        }

        // A new OkHttpClient and Retrofit instance are built on every call, with 120-second
        // connect, read and write timeouts.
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
        val call = userApiService.getDeleteAccount(user_id)

        Log.e("uid_dltacnt", user_id)

        try {
            // enqueue returns at once, so the progress bar stays visible until one of the
            // callbacks below runs.
            call.enqueue(object : Callback<DeleteAccount> {
                override fun onResponse(call: Call<DeleteAccount>, response: Response<DeleteAccount>) {
                    try {
                        // A null body makes the !! throw here, and the catch reports a generic
                        // error rather than a server message.
                        val userSuccess = response.body()!!.success
                        val userMessage = response.body()!!.message


                        // Only "1" counts as success; "0", any other text or a null success field
                        // goes to onFail with the server message.
                        if ("1".equals(userSuccess, ignoreCase = true)) {
                            onSuccess(userSuccess, userMessage)
                        } else {
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                // Transport failures, such as a timeout after 120 seconds, end up in the same
                // error path as an unreadable body.
                override fun onFailure(call: Call<DeleteAccount>, t: Throwable) {
                    Log.e("onFailure", t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {

        }

    }


    private fun onSuccess(success: String?, message: String) {
        if (vDeleteAccountView != null) {
            vDeleteAccountView!!.hideDeleteAccountViewProgressBar()
            vDeleteAccountView!!.onDeleteAccountViewSuccess(success, message)
        }
    }

    private fun onError() {
        if (vDeleteAccountView != null) {
            vDeleteAccountView!!.hideDeleteAccountViewProgressBar()
            vDeleteAccountView!!.onDeleteAccountViewError()
        }
    }

    private fun onFail(message: String) {
        if (vDeleteAccountView != null) {
            vDeleteAccountView!!.hideDeleteAccountViewProgressBar()
            vDeleteAccountView!!.onDeleteAccountViewFail(message)
        }
    }

}
