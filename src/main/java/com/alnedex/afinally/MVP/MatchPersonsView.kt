/*
 * Generic method names: a progress pair, success with a MatchPerson list, and error and fail with
 * no data.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.MatchPerson
import java.util.ArrayList

interface MatchPersonsView {
    fun showProgressBar()
    fun hideProgressBar()
    fun onSuccess(matchPerson: ArrayList<MatchPerson>)
    fun onError()
    fun onFail()
}
