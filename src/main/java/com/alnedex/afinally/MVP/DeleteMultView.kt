package com.alnedex.afinally.MVP

/**
 * The error callback carries DeleteAccountView's name, as DeleteMultPresenter calls it.
 */
interface DeleteMultView {
    fun showDeleteMultViewProgressBar()
    fun hideDeleteMultViewProgressBar()
    fun onDeleteMultViewSuccess(success: String, message: String)
    fun onDeleteAccountViewError()
    fun onDeleteMultViewFail(message: String)
}
