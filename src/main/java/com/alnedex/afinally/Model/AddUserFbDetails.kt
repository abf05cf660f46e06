/*
 * Same four fields as AddUserDetails, kept as a separate type.
 */
package com.alnedex.afinally.Model

data class AddUserFbDetails(
    val success: String,
    val userId: String,
    val is_user_new: String,
    val message: String
)
