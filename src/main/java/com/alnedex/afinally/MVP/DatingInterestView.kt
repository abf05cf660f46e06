/*
 * A progress pair, success with a list of DatingInterestDetail, an error with no data, and a fail
 * with a message.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.DatingInterestDetail
import java.util.ArrayList

interface DatingInterestView {
    fun showDatingInterestProgressBar()
    fun hideDatingInterestProgressBar()
    fun onDatingInterestSuccess(datinginterest: ArrayList<DatingInterestDetail>)
    fun onDatingInterestError()
    fun onDatingInterestFail(message: String)
}
