/*
 * Immutable success and message strings, plus a mutable isSelected flag that defaults to false.
 */
package com.alnedex.afinally.Model

data class UserDatingInterest(val success: String,val message: String,var isSelected:Boolean=false)
