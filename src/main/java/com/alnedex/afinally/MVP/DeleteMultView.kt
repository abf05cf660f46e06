/*
 * Callbacks for deleting several photos; success carries no list, so GalleryViewActivity removes
 * the selected items itself.
 */
package com.alnedex.afinally.MVP

interface DeleteMultView {
    fun showDeleteMultViewProgressBar()
    fun hideDeleteMultViewProgressBar()
    fun onDeleteMultViewSuccess(success: String, message: String)
    fun onDeleteMultViewError()
    fun onDeleteMultViewFail(message: String)
}
