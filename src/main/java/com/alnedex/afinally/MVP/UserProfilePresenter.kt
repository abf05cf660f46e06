/*
 * Fetches the profile records for one user id and passes them to a UserProfileView. getUserProfile
 * shows the progress bar, builds a Retrofit client over CommonUtilities.BASE_URL with Gson
 * conversion and 120-second timeouts, and enqueues getUserprofileDetail. The reply goes to
 * onSuccess when the flag is "1" and the list is non-empty, and to onFail for any other flag. It
 * goes to onError for an empty list, a missing body or a network failure. Each of the three paths
 * hides the progress bar first.
 */
package com.alnedex.afinally.MVP

import android.util.Log

import com.alnedex.afinally.ApiServices
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserProfile
import com.alnedex.afinally.Model.UserProfileData

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UserProfilePresenter{
    /**
     * Nullable; each view call below is skipped when this is null.
     */
    internal var vUserProfileView:UserProfileView?=null
    internal var user_id:String

    constructor(vUserProfileView: UserProfileView?=null,user_id: String){
        this.vUserProfileView=vUserProfileView
        this.user_id=user_id
    }
    //User Profile API
    fun getUserProfile(){
        if(vUserProfileView!=null){
            vUserProfileView!!.showUserProfileViewProgressBar()
        }
        val okHttpClient= OkHttpClient()
        val retrofit= Retrofit.Builder().baseUrl(CommonUtilities.BASE_URL).addConverterFactory(
            GsonConverterFactory.create()
        ).client(
            okHttpClient.newBuilder().connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120,TimeUnit.SECONDS).writeTimeout(120,TimeUnit.SECONDS).build()).build()
        val userApiService=retrofit.create(ApiServices::class.java)
        val call=userApiService.getUserprofileDetail(user_id)
        try {
            //response passing from here
            call.enqueue(object :retrofit2.Callback<UserProfileData>{
                override fun onResponse(
                    call: Call<UserProfileData>,
                    response: Response<UserProfileData>
                ) {
                    try {
                        // The list is read before the flag, but its size is only checked when the
                        // flag is "1".
                        val users=response.body()!!.getUserProfileData()
                        val success=response.body()!!.getsuccess()
                        // For example, a flag of "1" with two profiles calls onSuccess with both,
                        // "1" with none calls onError, and "0" calls onFail.
                        if("1".equals(success,ignoreCase = true)){
                            if(!users.isEmpty()){
                                onSuccess(users)
                            }else{
                                onError()
                            }
                        }else{
                            onFail()
                        }
                    }catch (e:Exception){
                        onError()
                    }
                }

                // Transport failures arrive here and are reported to the view the same way as an
                // unreadable reply.
                override fun onFailure(call: Call<UserProfileData>, t: Throwable) {
                    Log.e("onFailure",t.toString())
                    onError()
                }


            })
        }catch (e : java.lang.Exception){


        }
    }
    //Api Response call to view
    //Success
    private fun onSuccess(user:ArrayList<UserProfile>){
        if(vUserProfileView!=null){
            vUserProfileView!!.hideUserProfileViewProgressBar()
            vUserProfileView!!.onUserProfileViewSuccess(user)
        }
    }
    //Api Response call to view
    //Error
    private fun onError(){
        if(vUserProfileView!=null){
            vUserProfileView!!.hideUserProfileViewProgressBar()
            vUserProfileView!!.onUserProfileViewError()
        }
    }
    //Api Response call to view
    //when fail status come
    private fun onFail(){
        // Carries no server message, unlike the location and OTP presenters.
        if(vUserProfileView!=null){
            vUserProfileView!!.hideUserProfileViewProgressBar()
            vUserProfileView!!.onUserProfileViewFail()
        }
    }

}
