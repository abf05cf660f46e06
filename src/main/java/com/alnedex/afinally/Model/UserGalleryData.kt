/*
 * Carries a UserProfileDetails list with success and message strings; success and message start
 * empty, but the list starts unassigned, so set it before reading.
 */
package com.alnedex.afinally.Model

class UserGalleryData() {
    internal lateinit var UserGalleryData: ArrayList<UserProfileDetails>
    var success: String = ""
    /**
     * This stays empty unless setmessage or a direct assignment changes it.
     */
    var message: String = ""

    /**
     * A no-op member function that neither clears nor initializes any field.
     */
    fun UserGalleryData() {}

    fun  UserGalleryData(UserGalleryData: ArrayList<UserProfileDetails>) {
        this.UserGalleryData = UserGalleryData
    }

    fun getUserGalleryData(): ArrayList<UserProfileDetails> {
        return this.UserGalleryData
    }

    fun setUserGalleryData(UserGalleryData: ArrayList<UserProfileDetails>) {
        this.UserGalleryData = UserGalleryData
    }

    fun getsuccess(): String {
        return this.success
    }

    fun setsuccess(success: String) {
        this.success = success
    }

    fun getmessage(): String {
        return this.message
    }

    fun setmessage(message: String) {
        this.message = message
    }
}
