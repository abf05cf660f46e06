/*
 * A pair of strings; destructuring gives success first, then message.
 */
package com.alnedex.afinally.Model

data class Like(val success: String, val message: String)
