/*
 * Pairs an image string with an id and a mutable selection flag.
 */
package com.alnedex.afinally.Model

data class UserProfileDetails(
        val id:String,
        val Image:String,
        var isSelected: Boolean
)
