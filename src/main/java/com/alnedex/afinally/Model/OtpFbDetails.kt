/*
 * An immutable two-string holder; Kotlin callers must pass both as non-null.
 */
package com.alnedex.afinally.Model

data class OtpFbDetails(val success: String, val message: String)
