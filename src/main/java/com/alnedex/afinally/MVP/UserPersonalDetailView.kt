/*
 * A progress pair and three outcome callbacks: success with two strings, error, and fail with a
 * message.
 */
package com.alnedex.afinally.MVP

interface UserPersonalDetailView {
    fun showUserPersonalProgressBar()
    fun hideUserPersonalProgressBar()
    fun onUserPersonalSuccess(success: String, message: String)
    fun onUserPersonalError()
    fun onUserPersonalFail(message: String)
}
