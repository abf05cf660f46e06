/*
 * Reads API and image base URLs from system properties once, falling back to defaults.
 */
package com.alnedex.afinally

object CommonUtilities {

    val BASE_URL = System.getProperty("finally.base_url", "https://backend.example/finally/android/")
    val IMAGE_BASE_URL_NEW = System.getProperty("finally.image_base_url", "https://backend.example/finally/")

}
