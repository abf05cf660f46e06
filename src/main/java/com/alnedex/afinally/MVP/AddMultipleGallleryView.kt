/*
 * Callbacks for a multi-image upload: GalleryViewActivity shows progress, replaces its whole grid
 * with updatedImages on success, and shows a toast or an alert otherwise.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.UserProfileDetails
import java.util.ArrayList

interface AddMultipleGallleryView {
    fun showAddMultipleGallleryViewProgressBar()
    fun hideAddMultipleGallleryViewProgressBar()
    fun onAddMultipleGallleryViewSuccess(success: String, message: String, updatedImages: ArrayList<UserProfileDetails>)
    fun onAddMultipleGallleryViewError()
    fun onAddMultipleGallleryViewFail(message: String)
}
