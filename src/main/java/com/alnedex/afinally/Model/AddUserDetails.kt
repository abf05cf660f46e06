/*
 * Carries the user id, new-user flag, success text and message.
 */
package com.alnedex.afinally.Model

data class AddUserDetails(
    val success: String,
    val userId: String,
    val is_user_new: String,
    val message: String
)
