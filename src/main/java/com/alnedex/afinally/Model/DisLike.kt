/*
 * Two read-only strings with generated equals, hashCode, copy and component functions.
 */
package com.alnedex.afinally.Model

data class DisLike(val success: String, val message: String)
