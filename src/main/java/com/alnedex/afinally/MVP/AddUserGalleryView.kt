/*
 * A progress pair and three outcome callbacks: success with two strings, error with no data, fail
 * with a message.
 */
package com.alnedex.afinally.MVP

interface AddUserGalleryView {
    fun showUserGalleryViewProgressBar()
    fun hideUserGalleryViewProgressBar()
    fun onUserGalleryViewSuccess(success: String, message: String)
    fun onUserGalleryViewError()
    fun onUserGalleryViewFail(message: String)
}
