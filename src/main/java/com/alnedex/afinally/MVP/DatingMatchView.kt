/*
 * A progress pair, success with a list of DatingMatchDetails, then error and fail, neither of
 * which carries data.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.DatingMatchDetails
import java.util.ArrayList

interface DatingMatchView {
    fun showDatingMatchProgressBar()
    fun hideDatingMatchProgressBar()
    fun onDatingMatchSuccess(matchdetails: ArrayList<DatingMatchDetails>)
    fun onDatingMatchError()
    fun onDatingMatchFail()
}
