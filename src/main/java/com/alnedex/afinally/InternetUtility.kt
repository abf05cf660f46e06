/*
 * Reports whether an active network exists and is connected; having no network at all gives false.
 */
package com.alnedex.afinally

import android.content.Context
import android.net.ConnectivityManager

object InternetUtility {

    fun isInternet(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
