/*
 * An id and an img string; ProfileActivity puts one with both empty at the front of its list.
 */
package com.alnedex.afinally.Model

data class UserProfileImage(val id: String, val img: String)
