/*
 * Two immutable strings whose equality and hash code use both fields.
 */
package com.alnedex.afinally.Model

data class UserLife(val success: String, val message: String)
