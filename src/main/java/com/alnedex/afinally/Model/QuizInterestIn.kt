/*
 * A quiz option with an id and a name, whose isSelected flag is mutable and starts false.
 */
package com.alnedex.afinally.Model

data class QuizInterestIn(val id: Int,val fname: String,var isSelected:Boolean=false)
