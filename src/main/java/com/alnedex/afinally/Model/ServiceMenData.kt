/*
 * Holds a MatchPerson list and a success string, and ServiceMenData(list) and setServiceMenData
 * store the list by reference without copying it.
 */
package com.alnedex.afinally.Model

class ServiceMenData {

    /**
     * This must be assigned before getServiceMenData runs, or the lateinit access throws.
     */
    internal lateinit var ServiceMenData: ArrayList<MatchPerson>
    var success: String = ""

    fun ServiceMenData() {}

    fun  ServiceMenData(ServiceMenData: ArrayList<MatchPerson>) {
        this.ServiceMenData = ServiceMenData
   }

    fun getServiceMenData(): ArrayList<MatchPerson> {
        return this.ServiceMenData
    }

    fun setServiceMenData(ServiceMenData: ArrayList<MatchPerson>) {
        this.ServiceMenData = ServiceMenData
    }

    fun getsuccess(): String {
        return this.success
    }

    fun setsuccess(success: String) {
        this.success = success
    }
}
