/*
 * Success and message are kept as non-null strings in an immutable data class.
 */
package com.alnedex.afinally.Model

data class FeedBack(val success: String, val message: String)
