/*
 * Holds two non-null strings; copy and equality come from the data class.
 */
package com.alnedex.afinally.Model

data class AddUserName(val success: String, val message: String)
