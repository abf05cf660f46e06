/*
 * Shows the signed-in user's chat partners in a list, fetching them through ChatPresenter when
 * online and from Realm-stored ChatPartners otherwise. Presenter results come back through the
 * ChatView callbacks, which draw the list and save any partner not yet stored, so the offline path
 * has data on a later visit. On view creation it also makes sure RoosterConnectionService runs,
 * first saving chat credentials to shared preferences if the logged-in flag is unset. The Realm
 * instance opened in initUI is closed in onDestroyView, so database work belongs between those two
 * points.
 */
package com.alnedex.afinally.Fragment

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.facebook.FacebookSdk
import com.alnedex.afinally.Adapter.ChatAdapter
import com.alnedex.afinally.InternetUtility
import com.alnedex.afinally.MVP.ChatPresenter
import com.alnedex.afinally.MVP.ChatView
import com.alnedex.afinally.MessageServer.ChatPartners
import com.alnedex.afinally.MessageServer.RoosterConnection
import com.alnedex.afinally.MessageServer.RoosterConnectionService
import com.alnedex.afinally.Model.ChatDetails
import com.alnedex.afinally.R
import com.alnedex.afinally.SessionManager

import io.realm.Realm
import io.realm.RealmResults

class Chat : Fragment(),ChatView
{
    // Fragment class to display the user's chat list
    private lateinit var adapter: ChatAdapter
    lateinit var rvChat:RecyclerView
    lateinit var swipeChatRefresh: SwipeRefreshLayout
    lateinit var pgbChat:ProgressBar
    lateinit var llEmpty:LinearLayout
    internal lateinit var session: SessionManager
    var userid:String? = null
    private var mcontext:Context? = null
    lateinit var chatPresenter:ChatPresenter
    // Holds the latest list from the presenter; onChatSuccess replaces it and loops over it to
    // save new partners.
    private var mChatData = ArrayList<ChatDetails>()

    var realm : Realm? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView:View =  inflater!!.inflate(R.layout.fragment_chat, container, false)
        mcontext = activity
        initUI(rootView)
        return rootView
    }

    //initialise the UI elements
    private fun initUI(view: View) {
        // mcontext is set from activity in onCreateView just before initUI runs, so the !! holds
        // while the fragment is attached.
        session = SessionManager(mcontext!!)
        rvChat = view.findViewById(R.id.rvChat)
        pgbChat = view.findViewById(R.id.pgbChat)
        swipeChatRefresh = view.findViewById(R.id.swipeChatRefresh)
        llEmpty = view.findViewById(R.id.llEmpty)

        val user = session.userDetails
        // userid comes from the session map; getChat calls here and in the refresh listener assert
        // it non-null.
        userid = user[SessionManager.KEY_ID]

        val linearLayoutManager = LinearLayoutManager(mcontext)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvChat.layoutManager = linearLayoutManager
        rvChat.isNestedScrollingEnabled = true
        rvChat.setHasFixedSize(true)

        // Realm must be initialised before getDefaultInstance; this instance is shared by
        // loadChats and onChatSuccess until onDestroyView closes it.
        Realm.init(mcontext)
        realm = Realm.getDefaultInstance()

        getChat(userid!!)

        // The flag is read through FacebookSdk's application context, while
        // saveCredentialsAndLogin writes it through mcontext; both reach the app's default shared
        // preferences.
        val loggedInState = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext()).getBoolean("xmpp_logged_in", false)
        if (loggedInState) {
            if(isServiceRunning(RoosterConnectionService::class.java)){
                Log.d("Chat Fragment", "Rooster service already running. Starting contact list activity")
                // A running service whose connection state reads DISCONNECTED is sent startService
                // again.
                if(RoosterConnectionService.getState() == RoosterConnection.ConnectionState.DISCONNECTED) {
                    val iConnectionService = Intent(mcontext, RoosterConnectionService::class.java)
                    mcontext!!.startService(iConnectionService)
                }
            } else {
                Log.d("Chat Fragment", "Rooster service NOT NOT running. Starting Service")
                val i = Intent(mcontext, RoosterConnectionService::class.java)
                mcontext!!.startService(i)
            }
        } else {
            saveCredentialsAndLogin()
        }

        //To handle the swipe refresh, it reloads the user's chat list
        swipeChatRefresh.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // The swipe spinner is cleared at once rather than when the load finishes.
            swipeChatRefresh.isRefreshing = false
            getChat(userid!!)
        })
    }

    private fun saveCredentialsAndLogin() {
        Log.d("ChatFragment login", "saveCredentialsAndLogin() called.")
        // Builds the jid as userid@host from the XMPP_SERVER_HOST string; commit writes
        // synchronously, before the service is started below.
        PreferenceManager.getDefaultSharedPreferences(mcontext)
                .edit()
                .putString("xmpp_jid", userid + "@" + mcontext!!.resources.getString(R.string.XMPP_SERVER_HOST))
                .putString("xmpp_password", "password")
                .putBoolean("xmpp_logged_in", true)
                .commit()

        val iConnectionService = Intent(mcontext, RoosterConnectionService::class.java)
        mcontext!!.startService(iConnectionService)

    }

    private fun getChat(user_id: String) {
        // Online, the presenter is recreated with the given id on each call; offline, only stored
        // partners are shown.
        if (InternetUtility.isInternet(activity!!))
        {
            chatPresenter = ChatPresenter(this,user_id)
            chatPresenter.callChatDetails()
        }
        else
        {
            loadChats()
        }
    }

    //To load the offline chat list
    private fun loadChats() {
        // Stored partners carry only id, name and image, so the two middle ChatDetails fields are
        // filled with empty strings.
        val realmResults : RealmResults<ChatPartners> = realm!!.where(ChatPartners::class.java).findAll()
        realmResults.load()

        // With no stored partners the list and visibility are left exactly as they were.
        if (realmResults.size > 0)
        {
            val mChatData = ArrayList<ChatDetails>()
            for (i in 0 until realmResults.size)
            {
                val id = realmResults[i]!!.userId
                val name = realmResults[i]!!.userName
                val profileImage = realmResults[i]!!.userImage
                val partner = ChatDetails(id,name,"","",profileImage)
                mChatData.add(partner)
            }

            llEmpty.visibility = View.GONE
            rvChat.visibility = View.VISIBLE
            adapter = ChatAdapter(context!!,mChatData)
            rvChat.adapter = adapter
        }
    }

    override fun showChatProgressBar() {
        pgbChat.visibility = View.VISIBLE
    }

    override fun hideChatProgressBar() {
        pgbChat.visibility = View.GONE
    }

    override fun onChatSuccess(chatdetails: ArrayList<ChatDetails>) {
        // A tab left before the answer arrives has no context and ignores it.
        if (!isAdded) return
        mChatData = chatdetails
        // An empty result leaves the previous list and visibility untouched; only onChatFail shows
        // the empty state.
        if (mChatData.size > 0)
        {
            llEmpty.visibility = View.GONE
            rvChat.visibility = View.VISIBLE
            adapter = ChatAdapter(context!!,chatdetails)
            rvChat.adapter = adapter

            //Store the chat list to offline storage if the user is online
            for(i in 0 until mChatData.size)
            {
                // Each partner is looked up by userId and created only if absent, so repeated
                // loads add no duplicate rows; existing rows keep their stored name and image.
                val realmResults :RealmResults<ChatPartners> = realm!!.where(ChatPartners::class.java).equalTo("userId",mChatData[i].id).findAll()
                realmResults.load()
                if (realmResults.size < 1)
                {
                    // Each new partner is written in its own transaction.
                    realm!!.beginTransaction()
                    val partner = realm!!.createObject(ChatPartners::class.java)
                    partner.userId = mChatData[i].id
                    partner.userName = mChatData[i].name
                    partner.userImage = mChatData[i].profileImage
                    realm!!.commitTransaction()
                }
            }
        }
    }

    override fun onChatFail() {
        llEmpty.visibility = View.VISIBLE
        rvChat.visibility = View.GONE
    }

    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = mcontext!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE asks for as many running services as the system reports; the match is
        // by class name.
        return manager.getRunningServices(Integer.MAX_VALUE).any { serviceClass.name == it.service.className }
    }

    // Runs on every resume, including the first show after onCreateView, so the list is requested
    // here as well as in initUI.
    override fun onResume() {
        super.onResume()
        //it reloads the chat list when the screen is resumed
        getChat(userid!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes the Realm opened in initUI, pairing one open with each created view.
        realm!!.close()
    }

}
