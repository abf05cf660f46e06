/*
 * A progress pair and three outcome callbacks, with success carrying two strings.
 */
package com.alnedex.afinally.MVP

interface UserLifeView {
    fun showUseLifeProgressBar()
    fun hideUserLifeProgressBar()
    fun onUserLifeSuccess(success: String, message: String)
    fun onUserLifeError()
    fun onUserLifeFail(message: String)
}
