/*
 * Callbacks AddUserDetailsPresenter uses to toggle progress and report its request's outcome.
 */
package com.alnedex.afinally.MVP

interface AddUserDetailsView {
    fun showUsreProgressBar()
    fun hideUserProgressBar()
    fun onUserSuccess(success: String, userId:String,is_user_new: String, message: String)
    fun onUserError()
    fun onUserFail(message: String)
}
