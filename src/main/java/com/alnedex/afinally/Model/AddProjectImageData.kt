/*
 * Holds an image record's id, path, success text and message.
 */
package com.alnedex.afinally.Model

data class AddProjectImageData(
    var id: String,
    var imagepath: String,
    var success: String,
    var message: String,
)
