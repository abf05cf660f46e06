/*
 * A progress pair plus success with two strings, an error with no data, and a fail with a message.
 */
package com.alnedex.afinally.MVP

interface UserFbOtpView {
    fun showUserFbOtpProgressBar()
    fun hideUserFbOtpProgressBar()
    fun onUserFbOtpSuccess(success: String, message: String)
    fun onUserFbOtpError()
    fun onUserFbOtpFail(message: String)
}
