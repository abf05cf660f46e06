/*
 * Collects a user's profile (birthday, state, city, email, profession, distance), checks it and
 * sends it through UserLifePresenter, which reports back through the UserLifeView callbacks.
 * States are fetched by a background task when the screen opens, and choosing a state starts a
 * second task that fetches that state's cities. Each task fills a display list for its spinner
 * and, in the same loop, a parallel list of id/name objects, so a spinner position looks up the
 * chosen id. The date picker sets convertbday only for users aged 18 or over. Continue passes
 * convertbday and cityId to the presenter, and a success opens QuizActivity.
 */
package com.alnedex.afinally

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import com.alnedex.afinally.MVP.UserLifePresenter
import com.alnedex.afinally.MVP.UserLifeView
import com.alnedex.afinally.Model.Cities
import com.alnedex.afinally.Model.States

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_userdetail.*

import org.json.JSONArray
import org.json.JSONException

/**
 * Implements UserLifeView, so the presenter created in the Continue handler can drive the progress
 * dialog and the success and fail outcomes below.
 */
class UserDetailActivity : AppCompatActivity(), UserLifeView {

    /**
     * Holds the birthday as year-month-day for the presenter and stays null until populateSetDate
     * accepts a date; that same branch fills the birthday field, which Continue requires to be
     * non-empty.
     */
    var convertbday: String? = null
    internal lateinit var sdf: SimpleDateFormat
    internal var jParser = JSONParser()
    /**
     * States are fetched with a GET carrying no parameters, and cities with a POST carrying
     * state_id.
     */
    private val url_all_states = CommonUtilities.BASE_URL + "get_all_states.php"
    private val url_all_cities = CommonUtilities.BASE_URL + "get_all_cities.php"

    internal var states: JSONArray? = null
    /**
     * Parallel to spinnerStatesArray, filled in the same loop, so a spinner position indexes the
     * matching States entry.
     */
    private lateinit var mArrayStateList: ArrayList<States>
    internal var mStates: States? = null
    internal var spinnerStatesArray: MutableList<String> = ArrayList()
    /**
     * Overwritten on every state selection; stateName is what the Continue checks test.
     */
    private var stateId: String = ""
    private var stateName: String = ""

    internal var cities: JSONArray? = null
    private var mArrayCityList: ArrayList<Cities>? = null
    internal var mCities: Cities? = null
    private var cityId: String = ""
    private var cityName: String = ""
    internal var spinnerCityArray: MutableList<String> = ArrayList()

    /**
     * Read from the launching Intent; when present it locks the email field and marks loginwith as
     * "1".
     */
    private var uidemail: String ?= null
    private var userIdSession: String ?= null
    private var loginwith: String ?= null

    internal lateinit var session: SessionManager
    private var mUserLifePresenter: UserLifePresenter ?= null
    /**
     * Shared by both loading tasks and the presenter's progress callbacks; each show replaces the
     * reference, so a dismiss closes only the most recently created dialog.
     */
    private lateinit var pDialog: ProgressDialog

    var finaldate: String ?= null
    var cdate: String ?= null
    var cmonth: String ?= null
    var cyear: String ?= null
    internal var focusView: View ?= null
    internal var cancel = false
    /**
     * Only read, so the date picker always opens on the current date.
     */
    internal var myCalendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userdetail)

        // Replaces the action bar content with a custom layout while keeping the Up arrow, which
        // onSupportNavigateUp handles by finishing.
        supportActionBar!!.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        supportActionBar!!.setCustomView(R.layout.action_let_us_know)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        uidemail = intent.getStringExtra("uidemail")
        userIdSession =  intent.getStringExtra("userIdSession")
        session = SessionManager(applicationContext)

        // A supplied email is shown but cannot be edited, so the email check later tests this same
        // text.
        if (!TextUtils.isEmpty(uidemail)){
            etEmail.setText(uidemail)
            etEmail.isEnabled = false
            loginwith = "1"
        }

        spStates.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                stateId = mArrayStateList[position].id
                stateName = mArrayStateList[position].fname
                // The id is compared to "0" ignoring case; any other id starts a new city request
                // for that state, provided the device is online.
                if (!stateId.equals("0", true)){
                    if (InternetUtility.isInternet(applicationContext))
                        loadCities().execute(stateId)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        // The position indexes mArrayCityList, which loadCities builds in the same order as the
        // spinner's names.
        spCities.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                cityId = mArrayCityList!![position].id
                cityName = mArrayCityList!![position].cname
            }

            // An empty city list leaves no city chosen.
            override fun onNothingSelected(parent: AdapterView<*>) {
                cityName = ""
            }
        }

        // Checks run in a fixed order and only the first failing field is marked and focused; the
        // request is sent only when every check passes.
        btnContinue.setOnClickListener( object : View.OnClickListener{
            override fun onClick(v: View) {
                val state = stateName
                val city = cityName
                val distance = etDistance.text.toString()
                // A supplied email takes priority over the field's text.
                val email = if (TextUtils.isEmpty(uidemail)) etEmail.text.toString() else uidemail!!
                val profession = etProfession.text.toString()
                val bday = etBirthday.text.toString()

                if (TextUtils.isEmpty(bday.trim().toString())) {
                    etBirthday.requestFocus()
                    etBirthday.error = getString(R.string.error_field_required)
                    focusView = etBirthday
                    cancel = true
                } else if (TextUtils.isEmpty(state) || "Select State".equals(state, true)) {
                    // A spinner shows its error on the TextView of the selected row; the safe call
                    // skips it when there is no selected view.
                    val errorText = spStates.selectedView as TextView?
                    spStates.requestFocus()
                    errorText?.error = getString(R.string.error_field_required)
                    focusView = spStates
                    cancel = true
                } else if (TextUtils.isEmpty(city) || "Select City".equals(city, true)) {
                    val errorText = spCities.selectedView as TextView?
                    spCities.requestFocus()
                    errorText?.error = getString(R.string.error_field_required)
                    focusView = spCities
                    cancel = true
                } else if (!isEmailValid(etEmail.text.toString())) {
                    etEmail.requestFocus()
                    etEmail.error = getString(R.string.error_invalid_email)
                    focusView = etEmail
                    cancel = true
                } else if (TextUtils.isEmpty(etProfession.text.toString())) {
                    etProfession.requestFocus()
                    etProfession.error = getString(R.string.error_field_required)
                    focusView = etProfession
                    cancel = true
                } else if (TextUtils.isEmpty(etDistance.text.toString())) {
                    etDistance.requestFocus()
                    etDistance.error = getString(R.string.error_field_required)
                    focusView = etDistance
                    cancel = true
                } else if (TextUtils.isEmpty(uidemail)) {
                    loginwith = "0"
                    if (InternetUtility.isInternet(applicationContext)) {
                        // The state is not sent; cityId is sent, and it is only set once a city
                        // row is selected.
                        mUserLifePresenter = UserLifePresenter(this@UserDetailActivity, userIdSession!!,
                                convertbday!!, email, cityId, profession, distance, loginwith!!)
                        mUserLifePresenter!!.callUserLife()
                    }
                } else {
                    loginwith = "1"
                    if (InternetUtility.isInternet(applicationContext)) {
                        mUserLifePresenter = UserLifePresenter(this@UserDetailActivity, userIdSession!!,
                                convertbday!!, email, cityId, profession, distance, loginwith!!)
                        mUserLifePresenter!!.callUserLife()
                    }
                }
            }

        })

        // Without a connection at start no states load and the states spinner stays empty.
        if (InternetUtility.isInternet(applicationContext))
            loadStates().execute()

        // TYPE_NULL keeps the keyboard from opening, so the birthday can only be entered through
        // the date picker.
        etBirthday.inputType = InputType.TYPE_NULL
        etBirthday.setOnClickListener( object : View.OnClickListener{
            override fun onClick(v: View) {
                val yy = myCalendar.get(Calendar.YEAR)
                val mm = myCalendar.get(Calendar.MONTH)
                val dd = myCalendar.get(Calendar.DAY_OF_MONTH)
                // The picker's month is 0-based, so it is incremented before populateSetDate:
                // picking March delivers 2 and passes 3.
                DatePickerDialog(this@UserDetailActivity,
                         DatePickerDialog.OnDateSetListener { view, YearUser, MonthOfYearUser, DayOfMonthUser ->
                             populateSetDate(YearUser, MonthOfYearUser + 1, DayOfMonthUser)
                         }, yy, mm, dd).show()
            }
        })

    }

    override fun showUseLifeProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog.setMessage("Please Wait..")
        pDialog.isIndeterminate = false
        pDialog.setCancelable(false)
        pDialog.show()
    }

    override fun hideUserLifeProgressBar() {
        pDialog.dismiss()
    }

    /**
     * Opens the quiz screen, passing the same userIdSession on; this activity is not finished.
     */
    override fun onUserLifeSuccess( success: String, message: String) {
        val newIntent = Intent(this , QuizActivity::class.java)
        newIntent.putExtra("userIdSession", userIdSession)
        startActivity(newIntent)
    }

    override fun onUserLifeError() {

    }

    /**
     * Shows the presenter's message with an Ok button that only closes the dialog.
     */
    override fun onUserLifeFail(message: String) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok") { dialog, id -> }.show()
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground on a worker thread,
     * so the spinner is only bound after the lists are built.
     */
    internal inner class loadStates : AsyncTask<String, String, String>() {

        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        override fun onPreExecute() {
            super.onPreExecute()
            pDialog = ProgressDialog(this@UserDetailActivity)
            pDialog.setMessage("Loading states...")
            pDialog.isIndeterminate = false
            pDialog.setCancelable(false)
            pDialog.show()
        }

        /**
         * getting all states from url
         */
        override fun doInBackground(vararg args: String): String? {
            // Building Parameters
            val params = HashMap<String, String>()
            // getting JSON string from URL
            val json = jParser.makeHttpRequest(url_all_states, "GET", params)
            // A null response, a success other than 1 or a JSON error leaves both state lists as
            // they were.
            if (json != null) {
                try {
                    // Checking for SUCCESS TAG
                    val success = json.getInt("success")
                    if (success == 1) {
                        // states found
                        // Getting Array of states
                        states = json.getJSONArray("states")

                        // New lists replace the old ones, so repeated loads do not add duplicates.
                        mArrayStateList = ArrayList()
                        spinnerStatesArray = ArrayList()
                        // looping through all states
                        for (i in 0..states!!.length() - 1) {
                            val c = states!!.getJSONObject(i)

                            mStates = States(c.getString("id"),
                                    c.getString("name"))
                            spinnerStatesArray.add(c.getString("name"))
                            mArrayStateList.add(mStates!!)

                            mStates = null
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            return null
        }

        /**
         * After completing background task
         * Dismiss the progress dialog after getting all states
         */
        override fun onPostExecute(result: String?) {
            // Binding the adapter lets the spinner select position 0, which runs the state
            // listener and can start a city load.
            pDialog.dismiss()
            // filling the states spinner
            val adapter = ArrayAdapter(applicationContext, R.layout.states_list_item, spinnerStatesArray)
            adapter.setDropDownViewResource(R.layout.states_list_item)
            spStates.setAdapter(adapter)

        }
    }

    /**
     * Receives the state id as its only argument and rebuilds the city lists for that state.
     */
    internal inner class loadCities : AsyncTask<String, String, String>() {

        /**
         * Before starting background thread
         * Shows Progress Dialog
         */
        override fun onPreExecute() {
            super.onPreExecute()
            pDialog = ProgressDialog(this@UserDetailActivity)
            pDialog.setMessage("Loading Cities...")
            pDialog.isIndeterminate = false
            pDialog.setCancelable(false)
            pDialog.show()
        }

        /**
         * getting all cities of the state from url
         */
        override fun doInBackground(vararg args: String): String? {
            // Mapping Parameters
            val params = HashMap<String, String>()
            // args[0] is the stateId passed to execute by the state listener.
            params["state_id"] = args[0]
            // getting JSON string from URL
            val json = jParser.makeHttpRequest(url_all_cities, "POST", params)
            // A failed request leaves no cities, not those of the state chosen before.
            mArrayCityList = ArrayList()
            spinnerCityArray = ArrayList()
            if (json != null) {
                try {
                    // Checking for SUCCESS TAG
                    val success = json.getInt("success")

                    if (success == 1) {
                        // cities found
                        // Getting Array of cities
                        cities = json.getJSONArray("cities")

                        // Both lists are filled in the same loop, so a spinner position in
                        // spCities indexes the matching Cities entry.
                        // looping through All cities
                        for (i in 0..cities!!.length() - 1) {
                            val c = cities!!.getJSONObject(i)

                            mCities = Cities(c.getString("id"),
                                    c.getString("name"))

                            spinnerCityArray.add(c.getString("name"))
                            mArrayCityList!!.add(mCities!!)

                            mCities = null
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return null
        }

        /**
         * After completing background task
         * Dismiss the progress dialog after getting all cities
         */
        override fun onPostExecute(result: String?) {
            // Rebinding replaces the previous state's cities; with an empty list the spinner shows
            // no rows, and onNothingSelected clears cityName.
            pDialog.dismiss()
            // filling the cities spinner
            val adapter = ArrayAdapter(applicationContext, R.layout.city_list_item, spinnerCityArray)
            adapter.setDropDownViewResource(R.layout.city_list_item)
            spCities.setAdapter(adapter)
        }
    }

    // month is 1-based here
    private val populateSetDate = { year: Int, month: Int, day: Int ->
        var isValidate = false
        var monthText = month.toString()
        if (monthText.length == 1)
            monthText = "0$monthText"

        val userAge = GregorianCalendar(year, month - 1, day)
        val minAdultAge = GregorianCalendar()
        minAdultAge.add(Calendar.YEAR, -18)
        if (minAdultAge.before(userAge)){
            // minAdultAge is now minus 18 years, and the birth date is taken at midnight; a birth
            // date after that point means the user is under 18, so picking a year 17 years back is
            // always rejected.
            isValidate = true
            val alertDialogBuilder = AlertDialog.Builder(this@UserDetailActivity)
            alertDialogBuilder.setMessage("Age should be above 18 to use this app")
                    .setPositiveButton("Ok") { dialog, id -> }
            alertDialogBuilder.show()
            // Clearing the text makes the next Continue fail the required-birthday check.
            etBirthday.setText(null)

        }else{
            // The day is not zero-padded but the month is: day 5, month 3, year yyyy shows
            // "5-03-yyyy" and sets convertbday to "yyyy-03-5".
            etBirthday.setText("$day-$monthText-$year")
            finaldate = etBirthday.getText().toString()
            cyear = year.toString()
            cmonth = monthText
            cdate = day.toString()
            convertbday = "$cyear-$cmonth-$cdate"
            // Removes any required-field error left by an earlier Continue.
            etBirthday.setError(null)
            etBirthday.clearFocus()
            etBirthday.setCursorVisible(false)
        }
        isValidate
    }
    /**
     * Extension usable on any view; it shows a Snackbar anchored to that view, long by default.
     */
    fun View.snack(message: String, length: Int = Snackbar.LENGTH_LONG) {
        Snackbar.make(this, message, length).show()
    }
    /**
     * Finishing first closes this screen whatever the superclass returns.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
    /**
     * Returns whether the whole string matches, ignoring case.
     */
    private fun isEmailValid(email: String): Boolean {
        var isValid = false
        val EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$"
        val pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(email)
        if (matcher.matches())
            isValid = true
        return isValid
    }
}
