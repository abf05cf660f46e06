/*
 * Shows the user's position and nearby matches on a map inside a tab, and opens a partner's
 * profile when one of their markers is tapped. On creation it asks for the map, reads the
 * signed-in user's id from the session, builds a location client, checks location settings and,
 * once fine-location permission is held, runs the getLocation task. That task reads the last known
 * fix and retries until one exists, then centres the map on it and hands the coordinates to
 * MatchPersonPresenter, with this fragment as its view. onSuccess keeps the returned list and
 * draws one marker per person, and onMarkerClick searches that same list by the marker's snippet.
 * onStart and onStop connect and disconnect the client, so a fix can only be read while the
 * fragment is started.
 */
package com.alnedex.afinally.Fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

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
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.alnedex.afinally.InternetUtility
import com.alnedex.afinally.MVP.MatchPersonPresenter
import com.alnedex.afinally.MVP.MatchPersonsView
import com.alnedex.afinally.Model.MatchPerson
import com.alnedex.afinally.PartnersProfileActivity
import com.alnedex.afinally.R
import com.alnedex.afinally.SessionManager

/**
 * Acts as its own map callback, marker listener, presenter view and location-client listener, so
 * every callback below writes into the shared fields of this one instance.
 */
class Nearby : Fragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener, MatchPersonsView, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    lateinit var datingmatchApiPresenter: MatchPersonPresenter
    lateinit var tvMatchCount: TextView
    /**
     * Set while getLocation is retrying after a "no" result, so each retry skips opening another
     * progress dialog; cleared once a fix is drawn.
     */
    internal var locationFlag = false
    internal lateinit var result: PendingResult<LocationSettingsResult>
    internal lateinit var session: SessionManager
    private var mcontext: Context? = null
    /**
     * One dialog slot shared by the location lookup and the presenter's progress calls, so
     * whichever call opens a dialog last replaces the reference the other one set.
     */
    private var pDialog: ProgressDialog? = null
    /**
     * Request code used both for the Play Services error dialog and for the location-settings
     * resolution dialog.
     */
    private val PLAY_SERVICES_RESOLUTION_REQUEST = 1000
    /**
     * Replaced by each onSuccess call and searched by onMarkerClick, so a tap resolves only
     * against the most recent result list.
     */
    private var mArrayListMatchPerson = ArrayList<MatchPerson>()
    var user_id: String? = null
    private var mMap: GoogleMap? = null
    private var count: Int = 0
    private val MULTIPLE_PERMISSIONS = 1
    /**
     * Written by getLocation's background step and read by its onPostExecute; 0.0 until the first
     * fix is read.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    /**
     * Profile fields of the last tapped person, copied from the match list and then sent as Intent
     * extras.
     */
    var maritalStatus: String? = null
    var sex: String? = null
    var name: String? = null
    var age: String? = null
    var profession: String? = null
    var city: String? = null
    var partnerid: String? = null
    var about: String? = null
    var interest: String? = null
    var sexualIdentity: String? = null


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater!!.inflate(R.layout.fragment_nearby, container, false)
        // mcontext is the host activity and is used later to build dialogs, the session and the
        // profile Intent.
        mcontext = activity
        initUI(rootView)
        return rootView
    }

    private fun initUI(view: View) {

        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)

        tvMatchCount = view.findViewById(R.id.tvMatchCount)

        session = SessionManager(mcontext!!)
        // get user data from session
        val user = session.userDetails

        // The id read here is later passed with a non-null assertion to getAllMatch, so the
        // session must hold a user id before a fix is drawn.
        user_id = user[SessionManager.KEY_ID]

        // Without Play Services there is no location to fetch.
        if (checkPlayServices()) {
            buildGoogleApiClient()
            createLocationRequest()
        } else return

        // setPriority returns the same request object, so the request built in
        // createLocationRequest is the one checked here, at high accuracy.
        val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
        result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build())

        result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
            override fun onResult(result: LocationSettingsResult) {
                val status = result.status

                // Only RESOLUTION_REQUIRED is handled; for that status the system dialog lets the
                // user turn location on, and every other status code is ignored.
                when (status.statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                        // Location settings are not satisfied, but the user can fix them
                        try {
                            // Show the dialog by calling startResolutionForResult()
                            status.startResolutionForResult(activity, PLAY_SERVICES_RESOLUTION_REQUEST)
                        } catch (e: IntentSender.SendIntentException) {
                        }

                }

            }
        })


        // Runtime location permission exists only from API 23, so older versions start the lookup
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkAndRequestLocationPermissions()) {
                getLocation().execute()
            }
        } else
            getLocation().execute()


    }

    override fun onMapReady(gmap: GoogleMap?) {

        mMap = gmap

        if (ContextCompat.checkSelfPermission(activity as Context,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Turns on the map's own my-location layer only when fine location is already granted,
            // because enabling it without the permission fails.
            mMap!!.setMyLocationEnabled(true)
        }
        mMap!!.setOnMarkerClickListener(this)
    }

    override fun onMarkerClick(marker: Marker?): Boolean {

        // The user's own marker is recognised only by its title, compared case-insensitively with
        // the text set in onPostExecute, and for that marker nothing is opened.
        if (!marker!!.getTitle().equals("Your current location", ignoreCase = true)) {

            marker.hideInfoWindow()
            // The snippet holds the person's id, set when the markers were added in onSuccess.
            var pid = marker.getSnippet()

            // The whole list is scanned with no break, so with duplicate ids the last match wins;
            // with no match, the fields keep the values from the previous tap, or null on the
            // first.
            for (person in mArrayListMatchPerson) {
                if (person.getId() == pid) {
                    partnerid = person.getId()
                    name = person.getName()
                    age = person.getAge()
                    city = person.getCity()
                    sex = person.getSex()
                    sexualIdentity = person.getSexualIdentity()
                    maritalStatus = person.getMaritalStatus()
                    profession = person.getProfession()

                    about = person.getAboutMe()
                    interest = person.getInterest()
                }
            }

            var i_userprofile = Intent(mcontext, PartnersProfileActivity::class.java)
            i_userprofile.putExtra("name", name)
            i_userprofile.putExtra("sex", sex)
            i_userprofile.putExtra("age", age)
            i_userprofile.putExtra("city", city)
            i_userprofile.putExtra("profession", profession)
            i_userprofile.putExtra("id", partnerid)
            i_userprofile.putExtra("about", about)
            i_userprofile.putExtra("interest", interest)
            i_userprofile.putExtra("sexualidentity", sexualIdentity)
            i_userprofile.putExtra("maritalStatus", maritalStatus)

            mcontext!!.startActivity(i_userprofile)
        }


        // Returning true consumes the click, so the map does not run its default marker behaviour
        // of showing the info window and moving the camera.
        return true
    }

    private var mRequestingLocationUpdates: Boolean = false
    private var mGoogleApiClient: GoogleApiClient? = null
    private var mLocationRequest: LocationRequest? = null
    /**
     * 10 * 60 * 1000 = 600000 ms, that is 10 minutes between updates; the fastest interval is the
     * same value.
     */
    private val UPDATE_INTERVAL = 10 * 60 * 1000  /* 10 min */
    private val FATEST_INTERVAL = 10 * 60 * 1000 /* 10 min */
    /**
     * An update is sent only after the device has moved at least 5 metres.
     */
    private val DISPLACEMENT = 5 // 5 meters

    protected fun buildGoogleApiClient() {
        mGoogleApiClient = GoogleApiClient.Builder(activity as Context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build()
    }

    override fun onConnected(bundle: Bundle?) {
        // Updates start on connection only when mRequestingLocationUpdates is set; otherwise the
        // client is used only for getLastLocation.
        if (mRequestingLocationUpdates) {
            startLocationUpdates()
        }
    }

    protected fun startLocationUpdates() {
        // Either fine or coarse permission is enough to request updates.
        if (ActivityCompat.checkSelfPermission(activity as Context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity as Context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
        }
    }

    override fun onConnectionSuspended(cause: Int) {
        // Reconnects straight away after a suspension, with the same client.
        mGoogleApiClient!!.connect()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.i("fsAil", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.errorCode)
    }

    override fun onLocationChanged(p0: Location?) {
        TODO("not implemented")
    }

    protected fun createLocationRequest() {
        mLocationRequest = LocationRequest()
        mLocationRequest!!.setInterval(UPDATE_INTERVAL.toLong())
        mLocationRequest!!.setFastestInterval(FATEST_INTERVAL.toLong())
        mLocationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        mLocationRequest!!.setSmallestDisplacement(DISPLACEMENT.toFloat())
    }

    private fun checkPlayServices(): Boolean {
        // Any result other than SUCCESS makes this return false, after it shows either a fix-up
        // dialog for recoverable errors or a toast for the rest.
        val resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity as Context)
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show()
            } else {
                Toast.makeText(activity as Context, "This device is not supported.", Toast.LENGTH_LONG).show()
            }
            return false
        }
        return true
    }

    /**
     * Loads the matches around the given location.
     */
    private fun getAllMatch(user_id: String, latitude: Double, longitude: Double) {

        // Check internet Connection
        if (InternetUtility.isInternet(activity)) {
            // A new presenter is built for each lookup and carries the user id and coordinates;
            // with no connection the method returns without calling it and the map shows only the
            // user's marker.
            datingmatchApiPresenter = MatchPersonPresenter(this, user_id, latitude, longitude)
            datingmatchApiPresenter.getAllMatch()
        }
    }


    override fun showProgressBar() {

        // Each call creates and shows a new non-cancelable dialog in the shared pDialog slot.
        pDialog = ProgressDialog(mcontext)
        pDialog!!.setMessage("Please Wait...")
        pDialog!!.setIndeterminate(false)
        pDialog!!.setCancelable(false)
        pDialog!!.show()

    }

    override fun hideProgressBar() {
        pDialog!!.dismiss()
    }


    override fun onSuccess(matchPerson: ArrayList<MatchPerson>) {

        try {

            mArrayListMatchPerson = matchPerson

            count = matchPerson.size
            // With 3 people returned, for example, the label reads "3 Around".
            tvMatchCount.setText("$count Around")

            for (person in mArrayListMatchPerson) {

                // Each marker carries the person's name as its title and id as its snippet, which
                // onMarkerClick uses to find the person again.
                mMap!!.addMarker(MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.user))
                        .anchor(0.0f, 1.0f) // Anchors the marker on the bottom left
                        .position(LatLng(person.getLat().toDouble(), person.getLon().toDouble()))
                        .title(person.getName())
                        .snippet(person.getId()))
            }
        } catch (e: Exception) {
        }
    }

    override fun onError() {
    }

    override fun onFail() {
    }

    private fun checkAndRequestLocationPermissions(): Boolean {
        // Only fine location is requested here, so the list holds at most one permission.
        val location = ContextCompat.checkSelfPermission(activity as Context, Manifest.permission.ACCESS_FINE_LOCATION)
        val listPermissionsNeeded = ArrayList<String>()
        if (location != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The answer arrives asynchronously; this returns false so the caller waits for
            // onRequestPermissionsResult to start the lookup.
            ActivityCompat.requestPermissions(activity as Activity, listPermissionsNeeded.toTypedArray(), MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MULTIPLE_PERMISSIONS && grantResults.size > 0) {
            for (i in permissions.indices) {
                // The lookup starts only for a fine-location grant under this request code; a
                // denial leaves the map without a location.
                if (permissions[i] == Manifest.permission.ACCESS_FINE_LOCATION &&
                        grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    getLocation().execute()
                }
            }
        }
    }


    override fun onStart() {
        super.onStart()

        // The client is null when Play Services was unavailable in initUI, so nothing connects in
        // that case.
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
        // The return value is ignored here; the call only shows the dialog or toast again while
        // services are missing.
        checkPlayServices()
        if (mGoogleApiClient?.isConnected() == true && mRequestingLocationUpdates) {
            startLocationUpdates()
        }
    }


    /**
     * An inner class, so each task reads and writes the fragment's fields and needs the fragment's
     * activity during doInBackground.
     */
    @SuppressLint("StaticFieldLeak")
    inner class getLocation : AsyncTask<String, Int, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            // On retries locationFlag is true, so the dialog opened by the first task stays on
            // screen and no new one is opened.
            if (!locationFlag) {
                pDialog = ProgressDialog(mcontext)
                pDialog!!.setMessage("Getting your current location.")
                pDialog!!.setIndeterminate(false)
                pDialog!!.setCancelable(false)
                pDialog!!.show()
            }
        }

        /**
         * Returns "yes" when a fix was stored in latitude and longitude, "no" when no fix could be
         * read, and null when neither location permission is held.
         */
        override fun doInBackground(vararg params: String): String? {
            // do your work here
            var responseString: String?

            if (ActivityCompat.checkSelfPermission(activity as Context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity as Context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                // getLastLocation returns null when no fix is cached, which becomes "no" below, and
                // the client connects in onStart, after the first lookup starts.
                var mLastLocation: Location? = if (!mGoogleApiClient!!.isConnected()) null else LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient)
                if (mLastLocation != null) {
                    latitude = mLastLocation.getLatitude()
                    longitude = mLastLocation.getLongitude()

                    responseString = "yes"
                } else {
                    responseString = "no"
                }

            } else {
                responseString = null
            }
            return responseString
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            // A tab left before the lookup ends closes its dialog, ignores its result and asks no more.
            if (!isAdded) { pDialog!!.dismiss(); return }
            // do UI work here
            if (result.equals("no", ignoreCase = true)) {
                // Each "no" starts a fresh task at once, so lookups run back to back until the
                // client is connected and a fix exists, or until the fragment is no longer added.
                locationFlag = true
                getLocation().execute()
            } else {
                // Dismisses the dialog from the first lookup and resets the flag, so a later
                // lookup shows its dialog again.
                pDialog!!.dismiss()
                locationFlag = false
                // Clearing the map removes any earlier markers, so each successful lookup shows
                // only the user's marker and the matches that come back next.
                mMap!!.clear()
                val currentLocation = LatLng(latitude, longitude)
                mMap!!.addMarker(MarkerOptions().position(currentLocation).title("Your current location"))

                // Zoom 17 shows about street level, with the camera tilted by 10 degrees.
                val cameraPosition = CameraPosition.Builder()
                        .target(LatLng(latitude, longitude)) // Sets the center of the map to location user
                        .zoom(17f) // Sets the zoom
                        .tilt(10f) // Sets the tilt of the camera to 10 degrees
                        .build() // Creates a CameraPosition from the builder
                mMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

                // Starts the match request from the position just drawn; its markers are added by
                // onSuccess.
                getAllMatch(user_id!!, latitude, longitude)
            }

        }
    }

}
