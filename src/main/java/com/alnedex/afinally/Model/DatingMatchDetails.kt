/*
 * Holds one match profile; every field, even age and distance, is a mutable String.
 */
package com.alnedex.afinally.Model

/**
 * Equality and copy cover all fourteen properties.
 */
data class DatingMatchDetails(
    var id: String,
    var name: String,
    var emailId: String,
    var age: String,
    var profileImage: String,
    var city: String,
    var sex: String,
    var sexualIdentity: String,
    var maritalStatus: String,
    var profession: String,
    var matchKm: String,
    var aboutMe: String,
    var Interest: String,
    var Distance: String
)
