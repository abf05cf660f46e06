/*
 * Shares the generic method names of MatchPersonsView, so one class cannot implement both, because
 * the two onSuccess lists erase to the same signature.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.UserProfileDetails
import java.util.ArrayList

interface UserProfileDetailsView {
    fun showProgressBar()
    fun hideProgressBar()
    fun onSuccess(userDetails: ArrayList<UserProfileDetails>)
    fun onError()
    fun onFail()
}
