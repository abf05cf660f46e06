/*
 * Callbacks AddUserFbDetailPresenter uses to toggle progress and report success, fail or error.
 */
package com.alnedex.afinally.MVP

interface AddUserFbDetailsView {
    fun showUserFbProgressBar()
    fun hideUserFbProgressBar()
    fun onUserFbSuccess(success: String, userId:String, is_user_new: String,message: String)
    fun onUserFbError()
    fun onUserFbFail(message: String)
}
