/*
 * Wraps a list of UserProfile records and a success string, each exposed through explicit getter
 * and setter methods.
 */
package com.alnedex.afinally.Model

class UserProfileData {

    /**
     * Reading this before UserProfileData(...) or setUserProfileData assigns it throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var UserProfileData:ArrayList<UserProfile>

    /**
     * This is an ordinary method, not a constructor, so it must be called after the object is
     * created.
     */
    fun UserProfileData(UserProfileData:ArrayList<UserProfile>)
    {
        this.UserProfileData=UserProfileData
    }

    fun getUserProfileData():ArrayList<UserProfile>{
        return UserProfileData
    }
    fun setUserProfileData(UserProfileData:ArrayList<UserProfile>){
        this.UserProfileData=UserProfileData
    }

    var success:String=""
    fun getsuccess():String{
        return success
    }
    fun setsuccess(success:String){
        this.success=success
    }



}
