/*
 * Sends a user id, a user name, one multipart image part and a user_image_fburl value to the
 * server and reports the result to an AddUserNameView. callUserName shows the progress bar, then
 * sends the request asynchronously. The callback chooses onSuccess, onFail or onError from the
 * response, and each helper hides the bar before calling the view. If the view is null, results
 * are dropped silently.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.AddUserName
import java.util.concurrent.TimeUnit
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AddUserNamePresenter(var vAddUserNameView: AddUserNameView? = null,internal var user_id: RequestBody,var user_name: RequestBody,var body: MultipartBody.Part,var user_image_fburl: RequestBody) {
    fun callUserName() {
        vAddUserNameView?.showUserNameProgressBar()
        // Each call builds its own client with 120-second connect, read and write timeouts, so no
        // client is shared between requests.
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
        // user_id, user_name and user_image_fburl are all RequestBody, so a swapped order still
        // compiles; the order must follow getUserName's parameters.
        val call = userApiService.getUserName(user_id,user_name,body,user_image_fburl)
        try {
            call.enqueue(object : Callback<AddUserName> {
                override fun onResponse(call: Call<AddUserName>, response: Response<AddUserName>) {
                    try {
                        // A missing body makes !! throw, and that, like any other exception in
                        // this block, ends in onError.
                        val userSuccess = response.body()!!.success
                        val userMessage = response.body()!!.message
                        // For example, success "1" calls onSuccess with "1" and the message, while
                        // "0" sends only the message to onFail.
                        if ("1".equals(userSuccess, ignoreCase = true)) {
                            onSuccess(userSuccess,userMessage)
                        } else {
                            onFail(userMessage)
                        }
                    } catch (e: Exception) {
                        onError()
                    }

                }

                override fun onFailure(call: Call<AddUserName>, t: Throwable) {
                    Log.e("onFailure",t.toString())
                    onError()
                }
            })
        } catch(e: Exception) {

        }
    }
    private fun onSuccess(success:String,message:String) {
        vAddUserNameView?.hideUserNameProgressBar()
        vAddUserNameView?.onUserNameSuccess(success,message)
    }

    private fun onError() {
        vAddUserNameView?.hideUserNameProgressBar()
        vAddUserNameView?.onUserNameError()
    }

    private fun onFail(message: String) {
        vAddUserNameView?.hideUserNameProgressBar()
        vAddUserNameView?.onUserNameFail(message)
    }
}
