/*
 * Non-null success and message; the data class gives structural equality.
 */
package com.alnedex.afinally.Model

data class UserPersonalDetail(val success: String, val message: String)
