/*
 * An immutable record of success, message, id and ImagePath strings, with data-class equality over
 * all four.
 */
package com.alnedex.afinally.Model

data class UserGallery(val success: String,val message: String,val id: String,val ImagePath: String)
