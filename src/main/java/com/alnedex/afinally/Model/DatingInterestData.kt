/*
 * Wraps a DatingInterestDetail list with a success string; the list and string are read and
 * replaced through accessor methods.
 */
package com.alnedex.afinally.Model

import java.util.ArrayList

class DatingInterestData {
    /**
     * lateinit: getDatingInterestData throws UninitializedPropertyAccessException unless
     * DatingInterestData or setDatingInterestData ran first.
     */
    internal lateinit var DatingInterestData : ArrayList<DatingInterestDetail>
    var success: String = ""

    fun DatingInterestData(DatingInterestData:ArrayList<DatingInterestDetail>){
        this.DatingInterestData = DatingInterestData
    }

    fun getDatingInterestData(): ArrayList<DatingInterestDetail> {
        return DatingInterestData
    }
    fun setDatingInterestData(DatingInterestData: ArrayList<DatingInterestDetail>) {
        this.DatingInterestData = DatingInterestData
    }

    fun getsuccess(): String {
        return success
    }
    fun setsuccess(success: String) {
        this.success = success
    }
}
