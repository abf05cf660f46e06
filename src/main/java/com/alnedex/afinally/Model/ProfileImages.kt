/*
 * One nullable image string; two instances are equal when their strings match.
 */
package com.alnedex.afinally.Model

data class ProfileImages(val image: String?)
