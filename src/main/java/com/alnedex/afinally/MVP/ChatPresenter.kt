/*
 * Fetches the chat partner list for one user from the server and reports the outcome to an
 * optional view. callChatDetails shows the progress bar, builds a Retrofit client and enqueues
 * getChat. The callback then routes to onSuccess or onFail, and both hide the progress bar before
 * telling the view the result. The view is null-checked at every step, so with none attached the
 * request still runs but nothing is shown.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.ChatDetails
import com.alnedex.afinally.Model.ChatPartnersData
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * userId is sent with each request, while vChatView may be replaced or set to null between calls;
 * the callbacks read whatever it holds when they run.
 */
class ChatPresenter(internal var vChatView: ChatView? = null, internal var userId: String) {

    fun callChatDetails() {
        //Progress bar
        if (vChatView != null) {
            vChatView!!.showChatProgressBar()
        }
        // A fresh client is built on every call, and connect, read and write each get a 120-second
        // timeout before onFailure fires.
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


        val call = userApiService.getChat(userId)

        try {
            // enqueue returns at once, and one of onResponse or onFailure runs later, after
            // callChatDetails has already returned.
            call.enqueue(object : Callback<ChatPartnersData> {
                override fun onResponse(call: Call<ChatPartnersData>, response: Response<ChatPartnersData>) {

                    var chatdetails=ArrayList<ChatDetails>()
                    // With no body, ?. leaves userSuccess null, which never equals "1", so that
                    // case goes to onFail.
                    val userSuccess = response.body()?.getsuccess()
                    // Only a success value of "1", compared ignoring case, counts as success. Any
                    // other value, an empty body or an empty list goes to onFail.
                    if ("1".equals(userSuccess, ignoreCase = true)) {
                        chatdetails = response.body().getChatPartnersData()
                        if (!chatdetails.isEmpty()) {
                            onSuccess(chatdetails)
                        } else {
                            onFail()
                        }
                    } else {
                        onFail()
                    }

                }

                // Network errors and timeouts arrive here and are logged, then shown to the view
                // the same way as a rejected response.
                override fun onFailure(call: Call<ChatPartnersData>, t: Throwable) {

                    Log.e("onFailure", t.toString())
                    onFail()
                }

            })
        } catch (e: Exception) {

        }

    }

    private fun onSuccess(chatdetails: ArrayList<ChatDetails>) {
        if (vChatView != null) {
            vChatView!!.hideChatProgressBar()
            vChatView!!.onChatSuccess(chatdetails)
        }

    }

    /**
     * Uses the same hide-then-notify order as onSuccess but passes no reason, so the view sees one
     * failure path for every cause.
     */
    private fun onFail() {

        if (vChatView != null) {
            vChatView!!.hideChatProgressBar()
            vChatView!!.onChatFail()
        }

    }
}
