/*
 * A progress pair and three outcome callbacks; fail carries a single message.
 */
package com.alnedex.afinally.MVP

interface UserOtpView {
    fun showUserOtpProgressBar()
    fun hideUserOtpProgressBar()
    fun onUserOtpSuccess(success: String, message: String)
    fun onUserOtpError()
    fun onUserOtpFail(message: String)
}
