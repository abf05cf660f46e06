/*
 * Pairs an id with fname; both strings are required and immutable.
 */
package com.alnedex.afinally.Model

data class States(val id: String, val fname: String)
