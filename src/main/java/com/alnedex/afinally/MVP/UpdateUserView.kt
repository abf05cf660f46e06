/*
 * A progress pair and three outcome callbacks: a two-string success, an error with no data, and a
 * fail with a message.
 */
package com.alnedex.afinally.MVP

interface UpdateUserView {
    fun showUpdateUserViewProgressBar()
    fun hideUpdateUserViewProgressBar()
    fun onUpdateUserViewSuccess(success: String, message: String)
    fun onUpdateUserViewError()
    fun onUpdateUserViewFail(message: String)
}
