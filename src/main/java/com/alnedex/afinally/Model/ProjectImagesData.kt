package com.alnedex.afinally.Model

class ProjectImagesData {

    internal lateinit var ProjectImagesData: ArrayList<ProfileImages>
    var success: String = ""

    fun  ProjectImagesData(ProjectImagesData: ArrayList<ProfileImages>) {
        this.ProjectImagesData = ProjectImagesData
    }

    fun getProjectImagesData(): ArrayList<ProfileImages> {
        return this.ProjectImagesData
    }

    /**
     * This is the setter for ProjectImagesData. It keeps the caller's list by reference, so later
     * changes to that list show here.
     */
    fun setProjectImagesData(ProjectImagesData: ArrayList<ProfileImages>) {
        this.ProjectImagesData = ProjectImagesData
    }

    fun getsuccess(): String {
        return this.success
    }

    fun setsuccess(success: String) {
        this.success = success
    }
}
