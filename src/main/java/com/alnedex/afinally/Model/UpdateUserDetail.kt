/*
 * Success and message strings, fixed once built; copy makes altered versions.
 */
package com.alnedex.afinally.Model

data class UpdateUserDetail(val success: String, val message: String)
