/*
 * A progress pair and three outcome callbacks; success and fail take nullable strings.
 */
package com.alnedex.afinally.MVP

interface AboutView {
    fun showAboutViewProgressBar()
    fun hideAboutViewProgressBar()
    fun onAboutViewSuccess(success: String?, message: String?)
    fun onAboutViewError()
    fun onAboutViewFail(message: String?)
}
