package com.alnedex.afinally.Model

/**
 * Read through Java-style getters; the private fields carry the JSON keys. lat and lon are
 * strings that callers convert with toDouble().
 */
class MatchPerson(private val id: String, private val name: String, private val age: String, private val city: String,
                  private val sex: String, private val sexualIdentity: String, private val maritalStatus: String,
                  private val profession: String, private val aboutMe: String, private val Interest: String,
                  private val lat: String, private val lon: String) {
    fun getId() = id
    fun getName() = name
    fun getAge() = age
    fun getCity() = city
    fun getSex() = sex
    fun getSexualIdentity() = sexualIdentity
    fun getMaritalStatus() = maritalStatus
    fun getProfession() = profession
    fun getAboutMe() = aboutMe
    fun getInterest() = Interest
    fun getLat() = lat
    fun getLon() = lon
}
