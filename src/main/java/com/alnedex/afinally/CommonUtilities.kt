package com.alnedex.afinally

object CommonUtilities {

    /**
     * Retrofit requires the base URL to end with "/" so relative endpoint paths resolve beneath
     * it.
     */
    val BASE_URL = "https://backend.example/finally/android/"
    val IMAGE_BASE_URL_NEW = "https://backend.example/finally/"

}
