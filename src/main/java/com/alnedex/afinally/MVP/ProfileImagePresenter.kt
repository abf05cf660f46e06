/*
 * Loads the images of one project by its id and shows them in a ProfileImageView.
 * gelAllProjectImages shows the progress bar, enqueues getProjectImages and returns. The reply in
 * onResponse or onFailure has only two outcomes: onSuccess with a non-empty list, or onError. Both
 * hide the progress bar before notifying the view, and no server message is ever passed on.
 */
package com.alnedex.afinally.MVP

import android.util.Log
import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.ProfileImages
import com.alnedex.afinally.Model.ProjectImagesData
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * A null view still lets the request run, but nothing is shown.
 */
public class ProfileImagePresenter(internal var vProfileImagesView: ProfileImageView? = null,
                                   internal var projectId: String) {


    public fun gelAllProjectImages() {
        if (vProfileImagesView != null) {
            vProfileImagesView!!.showImageProgressBar()
        }
        // A new client and Retrofit instance are made for each request, with 120-second connect,
        // read and write timeouts.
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
        val call = userApiService.getProjectImages(projectId)
        try {
            call.enqueue(object : Callback<ProjectImagesData> {
                override fun onResponse(call: Call<ProjectImagesData>, response: Response<ProjectImagesData>) {
                    var ProjectImagePresenterList: ArrayList<ProfileImages> = ArrayList<ProfileImages>()
                    // The safe call turns a missing body into a null success value, which then
                    // fails the "1" check below instead of throwing.
                    val userSuccess = response.body()?.getsuccess()

                    // A success value other than "1", as for an unknown project, or an empty body
                    // ends with onError.
                    if ("1".equals(userSuccess, ignoreCase = true)) {

                        // This line runs only after success was read from the same body, so the
                        // body is not null here.
                        ProjectImagePresenterList = response.body().getProjectImagesData()

                        // For example, success "1" with three images gives onSuccess with all
                        // three, while success "1" with none gives onError.
                        if (ProjectImagePresenterList.isNotEmpty()) {
                            onSuccess(ProjectImagePresenterList)
                        } else {
                            onError()
                        }

                    } else {
                        onError()
                    }
                }

                // Connection errors, timeouts and replies that cannot be parsed end here and also
                // give onError.
                override fun onFailure(call: Call<ProjectImagesData>, t: Throwable) {
                    Log.e("onFailure",t.toString())
                    onError()
                }
            })
        } catch (e: Exception) {
        }

    }

    private fun onSuccess(ProjectImagePresenterList: ArrayList<ProfileImages>) {
        if (vProfileImagesView != null) {
            vProfileImagesView!!.hideImageProgressBar()
            vProfileImagesView!!.onImageSuccess(ProjectImagePresenterList)
        }
    }

    private fun onError() {
        if (vProfileImagesView != null) {
            vProfileImagesView!!.hideImageProgressBar()
            vProfileImagesView!!.onImageError()
        }

    }

}
