/*
 * Exercises the chat screens end to end against the backend, the Realm store and a local XMPP
 * server on port 5222. partners creates two users who liked each other, logs the first in and
 * stores one message from the second, which the list and conversation tests then expect to see.
 * The tests cover the chat list in HomeMainActivity, the ChatActivity conversation with
 * RoosterConnectionService on one side and a second Smack client as the partner, and
 * MessageDateComparator alone. stop runs after each test and waits for DISCONNECTED, so the next
 * test starts with no live connection.
 */
package com.alnedex.afinally

import android.content.Intent
import android.preference.PreferenceManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alnedex.afinally.MessageServer.ChatActivity
import com.alnedex.afinally.MessageServer.ChatInformation
import com.alnedex.afinally.MessageServer.ChatPartners
import com.alnedex.afinally.MessageServer.RoosterConnection.ConnectionState
import com.alnedex.afinally.MessageServer.RoosterConnectionService
import com.github.norlafen.chatmessageview.model.Message
import com.github.norlafen.chatmessageview.util.MessageDateComparator
import com.github.norlafen.chatmessageview.view.ChatView
import io.realm.Realm
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode
import org.jivesoftware.smack.filter.MessageWithBodiesFilter
import org.jivesoftware.smack.packet.Message as XmppMessage
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set only by the conversation test; stop copes with both being null.
     */
    private var service: ServiceController<RoosterConnectionService>? = null
    private var partner: XMPPTCPConnection? = null

    @After
    fun stop() {
        partner?.disconnect()
        service?.destroy()
        TestSupport.idleUntil { RoosterConnectionService.getState() == ConnectionState.DISCONNECTED }
    }

    /** Two users who liked each other, the first logged in, with one stored message from the second. */
    private fun partners(): Pair<String, String> {
        val me = TestSupport.newUser("Mia", "1", 19.07, 72.87)
        val you = TestSupport.newUser("Raj", "0", 19.07, 72.87)
        TestSupport.api("AddUserLike", "user_id" to me, "partner_id" to you)
        TestSupport.api("AddUserLike", "user_id" to you, "partner_id" to me)
        TestSupport.login(me)
        Realm.init(app)
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // isCurrentUser "0" marks a message the partner wrote; the conversation test shows "1" for
        // the user's own.
        realm.createObject(ChatInformation::class.java).apply { currentUser = me; partnerUser = you; chatMessage = "See you at 8"; isCurrentUser = "0"; chatDate = 1000 }
        realm.commitTransaction()
        return me to you
    }

    @Test
    fun chatListShowsPartnersWithLastMessage_keepsThemOffline_startsXmpp_rowOpensConversation() {
        val (me, you) = partners()
        val controller = Robolectric.buildActivity(HomeMainActivity::class.java).setup()
        val home = controller.get()
        home.ivHeart.performClick()
        // The list fragment loads after the heart tap, so the RecyclerView has to be waited for.
        TestSupport.idleUntil { home.findViewById<RecyclerView>(R.id.rvChat) != null }
        val rv = home.findViewById<RecyclerView>(R.id.rvChat)
        TestSupport.idleUntil { rv.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tvName)?.text == "Raj" }
        assertEquals("See you at 8", rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvLastMessage).text)
        // Opening the list leaves exactly the one partner in the ChatPartners store.
        assertEquals(listOf(you), Realm.getDefaultInstance().where(ChatPartners::class.java).findAll().map { it.userId })
        // The chat list also starts the XMPP service.
        assertEquals(RoosterConnectionService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // A match made meanwhile shows when the screen comes back, e.g. from a conversation.
        val kim = TestSupport.newUser("Kim", "0", 19.07, 72.87)
        TestSupport.api("AddUserLike", "user_id" to me, "partner_id" to kim)
        TestSupport.api("AddUserLike", "user_id" to kim, "partner_id" to me)
        // Pausing and resuming is enough for the list to load again and pick up Kim.
        controller.pause().resume()
        TestSupport.idleUntil { rv.adapter!!.itemCount == 2 }

        // Offline, a pull rebuilds the list from the store.
        val online = rv.adapter
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling it
        // directly does what a pull gesture would.
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        TestSupport.offline {
            (pull.get(home.findViewById(R.id.swipeChatRefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            // Waits for a different adapter, proving the list was rebuilt rather than updated in
            // place, and for its first row to be laid out.
            TestSupport.idleUntil { rv.adapter !== online && rv.findViewHolderForAdapterPosition(0) != null }
        }
        assertNotSame(online, rv.adapter)
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Raj", row.findViewById<TextView>(R.id.tvName).text)

        row.performClick()
        val open = shadowOf(home).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, open.component!!.className)
        // The XMPP address is the user id at the localhost domain; the plain id and name travel
        // beside it.
        assertEquals("$you@localhost", open.getStringExtra("EXTRA_CONTACT_JID"))
        assertEquals(you, open.getStringExtra("PARTNER_JID"))
        assertEquals("Raj", open.getStringExtra("PARTNER_NAME"))
    }

    @Test
    fun chatListWithNoPartnersShowsTheEmptyViewAndStopsLoading() {
        TestSupport.login(TestSupport.newUser("Zoe", "1", 19.07, 72.87))
        val home = Robolectric.buildActivity(HomeMainActivity::class.java).setup().get()
        home.ivHeart.performClick()
        // Progress bar gone plus empty view visible means loading ended with no rows.
        TestSupport.idleUntil { home.findViewById<View>(R.id.pgbChat)?.visibility == View.GONE }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.llEmpty).visibility)
    }

    @Test
    fun conversationShowsHistory_sendsOverXmppAndStores_receivesLive_refusesSendWhenDisconnected() {
        val (me, you) = partners()
        // The service logs in with these stored credentials, so they are written before it starts;
        // the partner client uses the same password.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("xmpp_jid", "$me@localhost").putString("xmpp_password", "password").commit()
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java)
            .putExtra("EXTRA_CONTACT_JID", "$you@localhost").putExtra("PARTNER_JID", you).putExtra("PARTNER_NAME", "Raj")).setup().get()
        val view = chat.findViewById<ChatView>(R.id.rooster_chat_view)
        // Reads the texts the message list's adapter holds, in display order.
        val shown = { view.messageView.adapter.let { a -> (0 until a.count).map { (a.getItem(it) as Message).messageText } } }
        assertEquals(listOf("See you at 8"), shown())

        view.inputText = "Hello Raj"
        view.findViewById<android.view.View>(R.id.chat_send_button).performClick()
        // Sending before the service is connected shows this dialog and adds nothing to the list.
        assertEquals("Please check your connection.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(listOf("See you at 8"), shown())

        // create then startCommand runs the service as a start would; stop destroys it.
        service = Robolectric.buildService(RoosterConnectionService::class.java, Intent(app, RoosterConnectionService::class.java)).create().startCommand(0, 1)
        TestSupport.idleUntil { RoosterConnectionService.getState() == ConnectionState.CONNECTED }
        val got = java.util.concurrent.LinkedBlockingQueue<String>()
        // A second client logs in as the partner over plain TCP with no TLS.
        partner = XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost").setHost("localhost").setPort(5222)
            .setSecurityMode(SecurityMode.disabled).setUsernameAndPassword(you, "password").build()).apply {
            // The listener runs on a Smack thread, hence the blocking queue; only stanzas with a
            // body reach it.
            addAsyncStanzaListener({ got.add((it as XmppMessage).body) }, MessageWithBodiesFilter.INSTANCE)
            connect().login()
        }
        // The refused send left "Hello Raj" in the input, so this click sends that same text.
        view.findViewById<android.view.View>(R.id.chat_send_button).performClick()
        // Runs what the click posted to the main thread; the poll then waits up to 15 seconds for
        // delivery.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("Hello Raj", got.poll(15, java.util.concurrent.TimeUnit.SECONDS))
        // The send also goes out as a broadcast limited to this app's package.
        assertEquals(app.packageName, shadowOf(app).broadcastIntents.last { it.action == "com.alnedex.afinally.sendmessage" }.`package`)

        partner!!.sendStanza(partner!!.stanzaFactory.buildMessageStanza().to("$me@localhost").ofType(XmppMessage.Type.chat).setBody("Hi Mia").build())
        TestSupport.idleUntil { shown().size == 3 }
        // Both live messages are appended after the stored one.
        assertEquals(listOf("See you at 8", "Hello Raj", "Hi Mia"), shown())
        val stored = Realm.getDefaultInstance().where(ChatInformation::class.java).equalTo("partnerUser", you).findAll()
        // Sent and received messages are both kept in Realm, in the order they happened.
        assertEquals(listOf("See you at 8" to "0", "Hello Raj" to "1", "Hi Mia" to "0"), stored.map { it.chatMessage to it.isCurrentUser })
    }

    @Test
    fun messageDateComparatorOrdersOldestFirst() {
        // Builds a message whose text is its creation time in milliseconds, so the sorted texts
        // show the order.
        fun at(ms: Long) = Message.Builder().setMessageText("$ms").setCreatedAt(GregorianCalendar().apply { timeInMillis = ms }).build()
        assertEquals(listOf("1", "2", "3"), listOf(at(3), at(1), at(2)).sortedWith(MessageDateComparator()).map { it.messageText })
        assertEquals(0, MessageDateComparator().compare(at(5), at(5)))
    }
}
