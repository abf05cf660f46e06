/*
 * Shows a swipeable deck of match cards loaded for the user's position, and sends a like or
 * dislike for each swiped card. On view creation it reads the user id from the session, wires the
 * swipe and button handlers, builds a Google API client and location request, asks for location
 * settings to be resolved, then runs getLocation once fine location permission is held.
 * getLocation polls the last known fused location until a fix arrives, then starts a repeating
 * alarm that carries the coordinates and asks DatingMatchPresenter for matches. The presenter
 * answers through the DatingMatchView callbacks, which fill the deck or show the empty view, while
 * like and dislike answers arrive at LikeView and DisLikeView callbacks that leave the screen
 * unchanged. The client is connected in onStart and disconnected in onStop.
 */
package com.alnedex.afinally.Fragment

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import com.daprlabs.aaron.swipedeck.SwipeDeck
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.alnedex.afinally.Adapter.SwipeDeckAdapter
import com.alnedex.afinally.InternetUtility
import com.alnedex.afinally.MVP.DatingMatchPresenter
import com.alnedex.afinally.MVP.DatingMatchView
import com.alnedex.afinally.MVP.DisLikePresenter
import com.alnedex.afinally.MVP.DisLikeView
import com.alnedex.afinally.MVP.LikePresenter
import com.alnedex.afinally.MVP.LikeView
import com.alnedex.afinally.Model.DatingMatchDetails
import com.alnedex.afinally.R
import com.alnedex.afinally.SessionManager
import com.alnedex.afinally.receiver.MyAlarmReceiver

import java.util.ArrayList

/**
 * Serves as its own Google API connection listener, location listener and view for all three
 * presenters, so each presenter is built with this fragment.
 */
class Match : Fragment(), GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener, DatingMatchView, LikeView, DisLikeView {

    lateinit var SwipeDeck: SwipeDeck
    private lateinit var adapter: SwipeDeckAdapter
    /**
     * onDatingMatchSuccess replaces this list wholesale, and the swipe callbacks index into it, so
     * it must be the same list the adapter shows.
     */
    private var mMatchData = ArrayList<DatingMatchDetails>()
    lateinit var datingmatchApiPresenter: DatingMatchPresenter
    lateinit var mLikePresenter: LikePresenter
    lateinit var mDisLikePresenter: DisLikePresenter
    lateinit var llEmpty: LinearLayout
    lateinit var fabLove: FloatingActionButton
    lateinit var fabPass: FloatingActionButton
    /**
     * Set to the hosting activity in onCreateView before initUI runs; the methods below assert it
     * non-null with !!, so they rely on the view having been created.
     */
    private var mcontext: Context? = null
    lateinit internal var session: SessionManager
    /**
     * Shared by the location dialog and the match-loading dialog; each show replaces the
     * reference, so a dismiss acts only on the newest dialog.
     */
    private var pDialog: ProgressDialog? = null
    private var latitude: Double = 0.toDouble()
    private var longitude: Double = 0.toDouble()
    /**
     * True while getLocation is retrying after a "no" result, which stops onPreExecute from
     * opening a second dialog; a "yes" result resets it to false.
     */
    internal var locationFlag: Boolean = false
    var userid: String? = null
    /**
     * Interval values are in milliseconds, so 60000 asks for fused updates about once a minute and
     * never faster; DISPLACEMENT is the minimum move in metres, here 5, before an update is
     * delivered.
     */
    private val UPDATE_INTERVAL = 60000
    private val FATEST_INTERVAL = 60000
    private val DISPLACEMENT = 5

    private val PLAY_SERVICES_RESOLUTION_REQUEST = 2000
    private val MULTIPLE_PERMISSIONS = 2

    private var mGoogleApiClient: GoogleApiClient? = null

    private var mLocationRequest: LocationRequest? = null

    private var mRequestingLocationUpdates: Boolean = false

    /**
     * Holds the pending settings check so its callback can be attached after the request has been
     * issued.
     */
    internal lateinit var result: PendingResult<LocationSettingsResult>

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater!!.inflate(R.layout.fragment_match, container, false)
        mcontext = activity
        initUI(rootView)

        return rootView
    }

    private fun initUI(view: View) {
        SwipeDeck = view.findViewById(R.id.swipe_deck) as SwipeDeck
        fabLove = view.findViewById(R.id.fabLove) as FloatingActionButton
        fabPass = view.findViewById(R.id.fabPass) as FloatingActionButton
        llEmpty = view.findViewById(R.id.llEmpty) as LinearLayout
        session = SessionManager(mcontext!!)
        // get user data from session
        val user = session.userDetails
        // The swipe handlers assert this non-null with !!, so a session without KEY_ID throws on
        // the first swipe.
        userid = user[SessionManager.KEY_ID]

        // Send a like or dislike for the swiped card
        SwipeDeck.setCallback(object : SwipeDeck.SwipeDeckCallback {
            // The stableId is used directly as a list index, so it must equal the card's position
            // in mMatchData; a left swipe counts as a pass and sends a dislike for that card's
            // partner id.
            override fun cardSwipedLeft(stableId: Long) {
                sendDisLike(userid!!, mMatchData[stableId.toInt()].id)
            }
            override fun cardSwipedRight(stableId: Long) {
                sendLike(userid!!, mMatchData[stableId.toInt()].id)
            }
        })

        SwipeDeck.setLeftImage(R.id.ivPass)
        SwipeDeck.setRightImage(R.id.ivLove)

        fabPass.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                SwipeDeck.swipeTopCardLeft(5000)
            }
        })

        fabLove.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                SwipeDeck.swipeTopCardRight(5000)
            }
        })

        // check availability of play services; without them there is no location to fetch
        if (checkPlayServices()) {
            // Building the GoogleApi client
            buildGoogleApiClient()
            // Both the client and the request must exist before the settings check below, which
            // reads mLocationRequest with !!.
            createLocationRequest()
        } else return


        // createLocationRequest already set this priority; setPriority returns the same request
        // object, so the settings check covers exactly the request later used for updates.
        val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))

        result =
            LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build())

        // Only RESOLUTION_REQUIRED is acted on, and other status codes are ignored; 1000 is the
        // request code under which the activity receives the user's answer to the settings dialog.
        result.setResultCallback(ResultCallback<LocationSettingsResult> {
            val status = it.status
            when (status.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->

                    try {
                        // Show the dialog by calling startResolutionForResult()
                        status.startResolutionForResult(activity, 1000)
                    } catch (e: IntentSender.SendIntentException) {
                    }
            }
        })

        // permission for marsh mellow
        if(Build.VERSION.SDK_INT>=23){
            // When permission is missing, the system request is sent and the fetch waits for
            // onRequestPermissionsResult to start it.
            if(checkAndRequestLocationPermissions())
            {
                getLocation().execute()
            }

        }else{
            // Below API 23 location permission is granted at install time, so the fetch starts at
            // once.
            getLocation().execute()
        }
    }

    /**
     * An AsyncTask instance can execute only once, so every retry and every permission grant
     * creates a new instance.
     */
    inner class getLocation  : AsyncTask<String, Int, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // Only the first attempt opens a dialog; retries reuse the one already showing.
            if (!locationFlag) {
                pDialog = ProgressDialog(activity)
                pDialog!!.setMessage("Getting your current location.")
                pDialog!!.setIndeterminate(false)
                pDialog!!.setCancelable(false)
                pDialog!!.show()
            }

        }

        override fun doInBackground(vararg params: String): String? {
            // Returns null when neither fine nor coarse location permission is held.
            if (ActivityCompat.checkSelfPermission(mcontext!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mcontext!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null
            }
            // The client connects in onStart, after this first fetch starts; until then it is "no".
            val mLastLocation = if (!mGoogleApiClient!!.isConnected) null else LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient
            )
            // The coordinates go into the fragment's fields, which onPostExecute and
            // startLocationService later read on the main thread.
            return if (mLastLocation != null) {
                latitude = mLastLocation.latitude
                longitude = mLastLocation.longitude
                "yes"
            } else {
                "no"
            }
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            // A tab left before the lookup ends closes its dialog, ignores its result and asks no more.
            if (!isAdded) { pDialog!!.dismiss(); return }
            // Worked case: the first run finds the client unconnected and returns "no", so
            // locationFlag turns true and a fresh task starts without a new dialog; this repeats
            // until getLastLocation yields a fix such as 12.97, 77.59, and those values then flow
            // to the alarm and the match request.
            if (result.equals("no", ignoreCase = true)) {
                locationFlag = true
                getLocation().execute()
            } else {
                pDialog!!.dismiss()
                locationFlag = false
                val user = session.userDetails
                val userid = user.get(SessionManager.KEY_ID)
                // The alarm is scheduled before the match request, and both use the coordinates
                // just stored; the location dialog is already dismissed before getAllMatch opens
                // its own.
                startLocationService()
                getAllMatch(userid!!, latitude, longitude)
            }
        }
    }

    /**
     * Offline, nothing happens, so neither the deck nor the empty view changes; online, the
     * presenter reports back through the DatingMatchView methods below.
     */
    private fun getAllMatch(user_id: String, latitude: Double, longitude: Double) {
        if (InternetUtility.isInternet(mcontext!!)) {
            datingmatchApiPresenter =
                    DatingMatchPresenter(
                        this,
                        user_id,
                        latitude,
                        longitude
                    )
            datingmatchApiPresenter.callDatingMatchDetails()
        }
    }


    /**
     * A new presenter is made for each swipe, and the field keeps only the latest one.
     */
    private fun sendLike(user_id: String, partner_id: String) {
        if (InternetUtility.isInternet(mcontext!!)) {
            mLikePresenter =
                    LikePresenter(this, user_id, partner_id)
            mLikePresenter.callUserLike()
        }
    }

    private fun sendDisLike(user_id: String, partner_id: String) {
        if (InternetUtility.isInternet(mcontext!!)) {
            mDisLikePresenter =
                    DisLikePresenter(this, user_id, partner_id)
            mDisLikePresenter.callUserDisLike()
        }
    }

    /**
     * Replaces pDialog; onPostExecute has already dismissed the location dialog, so only this one
     * is open.
     */
    override fun showDatingMatchProgressBar() {
        pDialog = ProgressDialog(mcontext)
        pDialog!!.setMessage("Loading match..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideDatingMatchProgressBar() {
        pDialog!!.dismiss()
    }

    /**
     * An empty list changes no visibility and leaves the layout's defaults; a non-empty list shows
     * both buttons, hides the empty view and installs a new adapter over the new list.
     */
    override fun onDatingMatchSuccess(matchdetails: ArrayList<DatingMatchDetails>) {
        mMatchData = matchdetails
        if(mMatchData.size>0){
            fabLove.visibility = View.VISIBLE
            fabPass.visibility = View.VISIBLE
            llEmpty.visibility = View.GONE
            adapter = SwipeDeckAdapter(context, mMatchData)
            SwipeDeck.setAdapter(adapter)
        }
    }

    /**
     * Error and failure look the same to the user: the buttons are hidden and the empty view is
     * shown.
     */
    override fun onDatingMatchError() {
        fabLove.visibility = View.GONE
        fabPass.visibility = View.GONE
        llEmpty.visibility = View.VISIBLE
    }

    override fun onDatingMatchFail() {
        fabLove.visibility = View.GONE
        fabPass.visibility = View.GONE
        llEmpty.visibility = View.VISIBLE
    }

    /**
     * Like and dislike outcomes, whether success, error or failure, leave the screen unchanged.
     */
    override fun showLikeViewProgressBar() {

    }

    override fun hideLikeViewProgressBar() {

    }

    override fun onLikeViewSuccess(success: String, message: String) {

    }

    override fun onLikeViewError() {

    }

    override fun onLikeViewFail(message: String) {

    }

    override fun showDisLikeViewProgressBar() {

    }

    override fun hideDisLikeViewProgressBar() {

    }

    override fun onDisLikeViewSuccess(success: String, message: String) {

    }

    override fun onDisLikeViewError() {

    }

    override fun onDisLikeViewFail(message: String) {

    }

    /**
     * Fires at once and then every 60 * 1000 ms = 60 s with RTC_WAKEUP, which wakes the device;
     * because request code 0 and the same receiver intent give an equal PendingIntent, each call
     * replaces the earlier alarm instead of adding another.
     */
    private fun startLocationService() {
        val intent = Intent(mcontext, MyAlarmReceiver::class.java)
        intent.putExtra("lat", latitude)
        intent.putExtra("lon", longitude)
        // FLAG_UPDATE_CURRENT puts this lat/lon into an existing matching PendingIntent, so the
        // alarm carries the position read last.
        val pintent = PendingIntent.getBroadcast(mcontext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Signing out disables the receiver; a signed-in user's alarm needs it again.
        mcontext!!.packageManager.setComponentEnabledSetting(ComponentName(mcontext, MyAlarmReceiver::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        val alarm = mcontext!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarm.setRepeating(
            AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), (60 * 1000).toLong(),
            pintent
        )
    }


    /**
     * Called before the settings check, which needs mLocationRequest to be non-null.
     */
    protected fun createLocationRequest() {
        mLocationRequest = LocationRequest()
        mLocationRequest!!.interval = UPDATE_INTERVAL.toLong()
        mLocationRequest!!.fastestInterval = FATEST_INTERVAL.toLong()
        mLocationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest!!.smallestDisplacement = DISPLACEMENT.toFloat()
    }

    /**
     * A recoverable error shows the Play Services dialog under request code 2000, and any other
     * error shows a toast; both return false, which makes initUI stop before the client is built.
     */
    private fun checkPlayServices(): Boolean {
        val resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mcontext)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(
                    resultCode, activity,
                    PLAY_SERVICES_RESOLUTION_REQUEST
                ).show()
            } else {
                Toast.makeText(mcontext, "This device is not supported.", Toast.LENGTH_LONG)
                    .show()
            }
            return false
        }
        return true
    }

    /**
     * Only fine location is checked, so coarse permission alone still counts as missing; the
     * method returns true only when the permission is already granted, and otherwise starts the
     * system request and returns false.
     */
    private fun checkAndRequestLocationPermissions(): Boolean {

        val location_access = ContextCompat.checkSelfPermission(mcontext!!, android.Manifest.permission.ACCESS_FINE_LOCATION)
        val listPermissionsNeeded = ArrayList<String>()

        if (location_access != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(activity,listPermissionsNeeded.toTypedArray(), MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    /**
     * A fetch starts only when fine location is granted under request code 2; a denial leaves the
     * screen with no location lookup and no matches.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            MULTIPLE_PERMISSIONS -> if (grantResults.isNotEmpty()) {
                for (i in permissions.indices) {
                    if (permissions[i] == android.Manifest.permission.ACCESS_FINE_LOCATION) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            getLocation().execute()
                        }
                    }
                }
            }
        }
    }

    /**
     * The client exists here only if Play Services were available when initUI ran, because initUI
     * returns before building it otherwise.
     */
    override fun onStart() {
        super.onStart()
        if (mGoogleApiClient != null) {
            mGoogleApiClient!!.connect()
        }
    }

    override fun onStop() {
        super.onStop()
        // onStart connects the client again.
        mGoogleApiClient?.disconnect()
    }

    override fun onResume() {
        super.onResume()

        // The result is not used, so an unavailable Play Services shows its dialog or toast again
        // on every resume.
        checkPlayServices()

        if (mGoogleApiClient?.isConnected == true && mRequestingLocationUpdates) {
            startLocationUpdates()
        }
    }

    /**
     * Registers this fragment for connection callbacks; connecting is left to onStart.
     */
    protected fun buildGoogleApiClient() {
        mGoogleApiClient = GoogleApiClient.Builder(mcontext!!)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API).build()
    }


    /**
     * Connecting does not trigger the first fetch; getLocation instead keeps polling isConnected
     * until the client is connected.
     */
    override fun onConnected(bundle: Bundle?) {


        if (mRequestingLocationUpdates) {
            startLocationUpdates()
        }
    }

    /**
     * Sends updates from the request built in createLocationRequest to this fragment's
     * onLocationChanged, and does nothing if neither location permission is held.
     */
    protected fun startLocationUpdates() {

        if (ActivityCompat.checkSelfPermission(mcontext!!, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mcontext!!, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)

    }

    /**
     * Reconnects straight away after a suspension.
     */
    override fun onConnectionSuspended(cause: Int) {
        mGoogleApiClient!!.connect()
    }

    /**
     * A failed connection is only logged, so getLocation keeps returning "no" and retrying while
     * the client stays unconnected.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.i("fsAil", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.errorCode)
    }

    override fun onLocationChanged(p0: Location?) {
        TODO("not implemented")
    }
}
