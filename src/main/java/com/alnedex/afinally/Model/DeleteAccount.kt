/*
 * Two immutable strings; toString prints both, as data classes do.
 */
package com.alnedex.afinally.Model

data class DeleteAccount(val success: String, val message: String)
