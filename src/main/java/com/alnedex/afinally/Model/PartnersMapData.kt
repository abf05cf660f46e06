/*
 * Wraps a list of MatchPerson with a success string, and PartnersMapData and setPartnersMapData
 * both just store the list they are given.
 */
package com.alnedex.afinally.Model

class PartnersMapData {

    /**
     * getPartnersMapData throws UninitializedPropertyAccessException until a list has been stored
     * here.
     */
    internal lateinit var PartnersMapData: ArrayList<MatchPerson>
    var success: String = ""

    fun  PartnersMapData(PartnersMapData: ArrayList<MatchPerson>) {
        this.PartnersMapData = PartnersMapData
    }

    fun getPartnersMapData(): ArrayList<MatchPerson> {
        return this.PartnersMapData
    }

    fun setPartnersMapData(PartnersMapData: ArrayList<MatchPerson>) {
        this.PartnersMapData = PartnersMapData
    }

    fun getsuccess(): String {
        return this.success
    }

    fun setsuccess(success: String) {
        this.success = success
    }
}
