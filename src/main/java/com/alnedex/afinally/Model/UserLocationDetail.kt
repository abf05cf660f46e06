package com.alnedex.afinally.Model

/**
 * Read through getSuccess() / getMessage(); the private fields carry the JSON keys success and message.
 */
class UserLocationDetail(private val success: String, private val message: String) {
    fun getSuccess() = success
    fun getMessage() = message
}
