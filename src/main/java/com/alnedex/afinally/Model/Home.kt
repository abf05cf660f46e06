/*
 * Holds name, image URL, age and location; each may be null.
 */
package com.alnedex.afinally.Model

data class Home(
    val name: String?,
    val imageUrl: String?,
    val age: Int?,
    val location: String?
)
