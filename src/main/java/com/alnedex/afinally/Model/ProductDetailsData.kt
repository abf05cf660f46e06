/*
 * Pairs a list of UserProfileDetails with a success string, which are exposed through get and set
 * functions over the same fields.
 */
package com.alnedex.afinally.Model

class ProductDetailsData() {

    internal lateinit var ProductDetailsData: ArrayList<UserProfileDetails>
    var success: String = ""

    /**
     * This is a member function, not a constructor: it does nothing, so calling it leaves
     * ProductDetailsData unset.
     */
    fun ProductDetailsData() {}

    fun  ProductDetailsData(ProductDetailsdata: ArrayList<UserProfileDetails>) {
        this.ProductDetailsData = ProductDetailsdata
    }

    fun getProductDetailsData(): ArrayList<UserProfileDetails> {
        return this.ProductDetailsData
    }

    fun setProductDetailsData(ProductDetailsdata: ArrayList<UserProfileDetails>) {
        this.ProductDetailsData = ProductDetailsdata
    }

    fun getsuccess(): String {
        return this.success
    }

    fun setsuccess(success: String) {
        this.success = success
    }
}
