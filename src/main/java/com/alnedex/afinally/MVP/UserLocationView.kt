/*
 * A progress pair, success with two strings, an error with no data, and a fail carrying a message.
 */
package com.alnedex.afinally.MVP

interface UserLocationView {
    fun showUserLocationProgressBar()
    fun hideUserLocationProgressBar()
    fun onUserLocationSuccess(success: String, message: String)
    fun onUserLocationError()
    fun onUserLocationFail(message: String)
}
