/*
 * Holds one user's profile as mutable string fields plus a list of image entries; as a data class
 * it gets value-based equals, hashCode, copy and toString.
 */
package com.alnedex.afinally.Model

data class UserProfile(var id: String,
                       var name: String,
                       var age: String,
                       var city: String,
                       var sex: String,
                       var sexualIdentity: String,
                       var maritalStatus: String,
                       var Interest: String,
                       var profession: String,
                       var aboutMe: String,
                       var ProfileImage: String,
                       var matchKm: String,
                       var Images: ArrayList<UserProfileImage>)
