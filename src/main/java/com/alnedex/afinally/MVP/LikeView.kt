/*
 * A progress pair and three outcome callbacks; success carries two strings.
 */
package com.alnedex.afinally.MVP

interface LikeView {
    fun showLikeViewProgressBar()
    fun hideLikeViewProgressBar()
    fun onLikeViewSuccess(success: String, message: String)
    fun onLikeViewError()
    fun onLikeViewFail(message: String)
}
