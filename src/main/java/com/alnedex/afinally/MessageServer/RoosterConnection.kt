package com.alnedex.afinally.MessageServer

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Log

import com.alnedex.afinally.Manifest

import io.realm.Realm

import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.AndFilter
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.filter.MessageWithBodiesFilter
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jxmpp.jid.impl.JidCreate

/**
 * The XMPP client behind RoosterConnectionService. It logs in with the JID and password Chat saved,
 * sends what ChatActivity hands over, and stores and announces each message received. connect,
 * sendMessage and disconnect block, so the service calls them on its own thread.
 */
class RoosterConnection(private val mApplicationContext: Context) {

    enum class ConnectionState { CONNECTED, CONNECTING, DISCONNECTED }

    private var mConnection: XMPPTCPConnection? = null
    private var mUserId: String? = null
    private val mMainHandler = Handler(Looper.getMainLooper())

    fun connect() {
        RoosterConnectionService.sConnectionState = ConnectionState.CONNECTING
        val prefs = PreferenceManager.getDefaultSharedPreferences(mApplicationContext)
        val jid = JidCreate.entityBareFrom(prefs.getString("xmpp_jid", null))
        mUserId = jid.localpart.toString()

        // The domain is the JID's; finally.xmpp_host and finally.xmpp_port say where its server runs.
        val config = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(jid.asDomainBareJid())
                .setHost(System.getProperty("finally.xmpp_host", jid.domain.toString()))
                .setPort(Integer.getInteger("finally.xmpp_port", 5222))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(jid.localpart, prefs.getString("xmpp_password", null))
                .build()
        val connection = XMPPTCPConnection(config)
        connection.addConnectionListener(object : ConnectionListener {
            override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
                RoosterConnectionService.sConnectionState = ConnectionState.CONNECTED
            }

            override fun connectionClosed() {
                RoosterConnectionService.sConnectionState = ConnectionState.DISCONNECTED
            }

            override fun connectionClosedOnError(e: Exception) {
                RoosterConnectionService.sConnectionState = ConnectionState.DISCONNECTED
            }
        })
        // Added before login, so the messages the server kept while this user was away arrive too.
        connection.addAsyncStanzaListener({ stanza -> onMessage(stanza as Message) },
                AndFilter(MessageTypeFilter.NORMAL_OR_CHAT, MessageWithBodiesFilter.INSTANCE))
        mConnection = connection
        try {
            connection.connect().login()
        } catch (e: Exception) {
            Log.d(TAG, "Login failed", e)
            connection.disconnect()
            RoosterConnectionService.sConnectionState = ConnectionState.DISCONNECTED
        }
    }

    fun sendMessage(body: String, toJid: String) {
        try {
            mConnection!!.sendStanza(mConnection!!.stanzaFactory.buildMessageStanza()
                    .to(toJid).ofType(Message.Type.chat).setBody(body).build())
        } catch (e: Exception) {
            Log.d(TAG, "Sending to $toJid failed", e)
        }
    }

    fun disconnect() {
        mConnection?.disconnect()
    }

    // The row is filed under the partner's id, as ChatActivity files sent ones, with "0" for
    // not sent by this user. Realm and ChatActivity's receiver are used on the main thread.
    private fun onMessage(message: Message) {
        val from = message.from.asBareJid()
        val time = System.currentTimeMillis()
        mMainHandler.post {
            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            val chat = realm.createObject(ChatInformation::class.java)
            chat.currentUser = mUserId
            chat.partnerUser = from.localpartOrNull.toString()
            chat.chatMessage = message.body
            chat.isCurrentUser = "0"
            chat.chatDate = time
            realm.commitTransaction()
            realm.close()

            val intent = Intent("com.alnedex.afinally.newmessage")
            intent.putExtra("b_from", from.toString())
            intent.putExtra("b_body", message.body)
            intent.putExtra("chat_dttime", time.toString())
            mApplicationContext.sendBroadcast(intent, Manifest.permission.C2D_MESSAGE)
        }
    }

    companion object {
        private const val TAG = "RoosterConnection"
    }
}
