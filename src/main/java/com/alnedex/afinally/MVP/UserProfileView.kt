/*
 * ProfileActivity uses only the first profile of the success list; error and fail both just show a
 * toast.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.UserProfile
import java.util.ArrayList

interface UserProfileView {
    fun showUserProfileViewProgressBar()
    fun hideUserProfileViewProgressBar()
    fun onUserProfileViewSuccess(user: ArrayList<UserProfile>)
    fun onUserProfileViewError()
    fun onUserProfileViewFail()
}
