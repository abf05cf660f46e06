package com.alnedex.afinally

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.alnedex.afinally.MessageServer.RoosterConnectionService

import java.util.HashMap

/**
 * Wraps the private "finallyPref" preferences and reuses a single editor for every write.
 */
class SessionManager(internal var _context: Context) {

    // Shared Preferences
    internal var pref: SharedPreferences

    // Editor for Shared preferences
    internal var editor: SharedPreferences.Editor

    // Shared pref mode
    internal var PRIVATE_MODE = Context.MODE_PRIVATE

    init {
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        editor = pref.edit()

    }


    /**
     * Get stored session data
     */
    val userDetails: HashMap<String, String?>
        get() {
            // A fresh map is built on each call; the id value is null when none is stored.
            val user = HashMap<String, String?>()
            // user id
            user[KEY_ID] = pref.getString(KEY_ID, null)
            // return user
            return user
        }

    // Check for login
    val isLoggedIn: Boolean
        get() = pref.getBoolean(IS_LOGIN, false)

    /**
     * Create login session
     */
    fun createLoginSession(id: String) {

        // The login flag and the id are written by the same commit, so they are saved together.
        editor.putBoolean(IS_LOGIN, true)

        editor.putString(KEY_ID, id)


        // commit changes
        editor.commit()
    }

    /**
     * Redirects to the sign-up screen if the user is not logged in
     */
    fun checkLogin() {
        // Check login status
        if (!this.isLoggedIn) {
            // user is not logged in redirect him to Login Activity
            val i = Intent(_context, SignUpActivity::class.java)
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // Staring Login Activity
            _context.startActivity(i)
        }

    }


    /**
     * Clear session details
     */
    fun logoutUser() {
        // Clearing all data from Shared Preferences
        editor.clear()
        // commit() writes synchronously, so the cleared state is already saved before the sign-up
        // screen starts. clear() removes every key, not only the login ones.
        editor.commit()
        // The chat login is this user's too: the next user's Chat screen saves its own, on a new connection.
        PreferenceManager.getDefaultSharedPreferences(_context).edit().putBoolean("xmpp_logged_in", false).commit()
        _context.stopService(Intent(_context, RoosterConnectionService::class.java))

        // After logout redirect user to Login Activity
        val i = Intent(_context, SignUpActivity::class.java)
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Staring Login Activity
        _context.startActivity(i)
    }

    companion object {

        private var PREF_NAME = "finallyPref"

        private var IS_LOGIN = "IsLoggedIn"

        /**
         * Public so callers can read the id from userDetails.
         */
        val KEY_ID = "id"

    }


}
