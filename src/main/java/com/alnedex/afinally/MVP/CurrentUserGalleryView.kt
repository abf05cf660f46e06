/*
 * GalleryViewActivity fills its grid from the success list; its error handler does nothing, so the
 * grid stays as it was.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.UserProfileDetails
import java.util.ArrayList

/**
 * No fail callback: CurrentUserGalleryPresenter has none.
 */
interface CurrentUserGalleryView {
    fun showUserCurrentUserGalleryViewProgressBar()
    fun hideCurrentUserGalleryViewProgressBar()
    fun onCurrentUserGalleryViewSuccess(userImages: ArrayList<UserProfileDetails>)
    fun onCurrentUserGalleryViewError()
}
