/*
 * Reads the "lat" and "lon" extras from a broadcast and, when the device has internet, passes them
 * with the stored user id to a UserLocationPresenter. The receiver acts as that presenter's view,
 * but all five view callbacks are empty, so progress and results have no effect. Exceptions raised
 * while reading the session or starting the call are caught and dropped.
 */
package com.alnedex.afinally.receiver

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.alnedex.afinally.InternetUtility
import com.alnedex.afinally.MVP.UserLocationPresenter
import com.alnedex.afinally.MVP.UserLocationView
import com.alnedex.afinally.SessionManager

class MyAlarmReceiver : BroadcastReceiver() ,UserLocationView{

    private var mLocationPresenter: UserLocationPresenter?=null
    private var pDialog: ProgressDialog? = null
    internal lateinit var session:SessionManager
     var mContext:Context?=null



    override fun onReceive(context: Context?, intent: Intent?) {
        mContext=context!!

        session= SessionManager(context)
        // A missing extra defaults to 0.0, so that zero is passed on as a coordinate.
        val lati = intent!!.getDoubleExtra("lat", 0.0)
        val lonn = intent.getDoubleExtra("lon", 0.0)

        Log.i("lat", lati.toString())
        Log.i("lon", lonn.toString())


        try {
            val user = session.userDetails
            val userid = user[SessionManager.KEY_ID]


            if (InternetUtility.isInternet(context)) {

                // If no id is stored, userid!! throws, the catch absorbs it, and nothing is sent.
                mLocationPresenter = UserLocationPresenter(this, userid!!, lati, lonn)
                mLocationPresenter!!.callUserLocation()
            }

        }catch (e:Exception){

        }
    }

    override fun showUserLocationProgressBar() {

    }

    override fun hideUserLocationProgressBar() {

    }

    override fun onUserLocationSuccess(success: String, message: String) {
    }

    override fun onUserLocationError() {

    }

    override fun onUserLocationFail(message: String) {

    }




    companion object{
        const val lat=""
        const val lon=""
    }
}
