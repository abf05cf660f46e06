/*
 * Carries a list of DatingMatchDetails and a success string, and each can be read and written
 * through plain get and set functions.
 */
package com.alnedex.afinally.Model

class PartnersData {

    /**
     * Reading this before PartnersData or setPartnersData has run throws
     * UninitializedPropertyAccessException, because a lateinit property has no default.
     */
    internal lateinit var PartnersData: ArrayList<DatingMatchDetails>
    var success: String = ""

    fun  PartnersData(PartnersData: ArrayList<DatingMatchDetails>) {
        this.PartnersData = PartnersData
    }

    fun getPartnersData(): ArrayList<DatingMatchDetails> {
        return this.PartnersData
    }

    fun setPartnersData(PartnersData: ArrayList<DatingMatchDetails>) {
        this.PartnersData = PartnersData
    }

    fun getsuccess(): String {
        return this.success
    }

    fun setsuccess(success: String) {
        this.success = success
    }
}
