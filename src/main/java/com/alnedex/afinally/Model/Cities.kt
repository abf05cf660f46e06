/*
 * An id paired with cname; data class equality compares both strings.
 */
package com.alnedex.afinally.Model

data class Cities(val id: String, val cname: String)
