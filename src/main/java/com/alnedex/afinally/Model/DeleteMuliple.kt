/*
 * An immutable success and message pair; equal instances have equal hash codes.
 */
package com.alnedex.afinally.Model

data class DeleteMuliple(val success: String, val message: String)
