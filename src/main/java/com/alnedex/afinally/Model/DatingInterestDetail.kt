/*
 * One interest entry with id, name, icon; isSelected starts false unless passed.
 */
package com.alnedex.afinally.Model

data class DatingInterestDetail(var id: String, var name: String,var icon:String,var isSelected : Boolean= false)
