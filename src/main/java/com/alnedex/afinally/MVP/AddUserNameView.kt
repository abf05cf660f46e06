/*
 * A progress pair and three outcome callbacks; only success and fail carry text.
 */
package com.alnedex.afinally.MVP

interface AddUserNameView {
    fun showUserNameProgressBar()
    fun hideUserNameProgressBar()
    fun onUserNameSuccess(success: String, message: String)
    fun onUserNameError()
    fun onUserNameFail(message: String)
}
