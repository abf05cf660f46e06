/*
 * View callbacks for toggling an image progress bar and receiving ProfileImages or an error.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.ProfileImages
import java.util.ArrayList

interface ProfileImageView {

    fun showImageProgressBar()
    fun hideImageProgressBar()
    fun onImageSuccess(profileImages: ArrayList<ProfileImages>)
    fun onImageError()

}
