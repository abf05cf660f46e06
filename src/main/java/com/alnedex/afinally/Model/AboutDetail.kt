/*
 * Read-only success and message strings, compared field by field as a data class.
 */
package com.alnedex.afinally.Model

data class AboutDetail(val success: String, val message: String)
