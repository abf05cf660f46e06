/*
 * Runs a one-to-one chat screen: it shows stored history for one partner from Realm, sends new
 * messages by broadcast while saving them, and shows incoming messages that arrive by broadcast.
 * onCreate reads the session user id and the partner extras from the launching intent, opens the
 * default Realm, builds the two User objects and then loads history. Sending and receiving both
 * use those fields, so they must be set first. The receiver is created and registered in onResume
 * and unregistered in onPause, so incoming messages are drawn only between those calls. The Realm
 * opened in onCreate is closed in onDestroy.
 */
package com.alnedex.afinally.MessageServer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.github.norlafen.chatmessageview.model.Message;
import com.github.norlafen.chatmessageview.view.ChatView;
import com.github.norlafen.chatmessageview.view.MessageView;
import com.alnedex.afinally.Manifest;
import com.alnedex.afinally.R;
import com.alnedex.afinally.SessionManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class ChatActivity extends AppCompatActivity {
    private String contactJid;
    private String partnerId;
    /**
     * Used only as the screen title.
     */
    private String partnerName;

    /**
     * Session user id as a string. It is parsed as an int for the User and written as currentUser
     * on every saved row.
     */
    private String userId;



    private static final String TAG = "ChatActivity";
    /**
     * Replaced by a new receiver in each onResume and unregistered in onPause.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * me is attached to right-hand bubbles and you to left-hand ones. Both are set in onCreate
     * before any message is built.
     */
    private User me;
    private User you;
    private ChatView mChatView;

    SessionManager session;
    /**
     * Default Realm opened in onCreate and closed in onDestroy. Every read and write in this class
     * goes through it.
     */
    Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // SRC_ATOP keeps the back icon's shape and replaces its colour with black.
        final Drawable backIcon = getResources().getDrawable(R.drawable.back);
        backIcon.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mChatView = findViewById(R.id.rooster_chat_view);

        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        // The stored id must be a decimal integer string, because it is parsed with parseInt. A
        // non-numeric value makes onCreate throw.
        userId = user.get(SessionManager.Companion.getKEY_ID());

        // Realm.init must run before getDefaultInstance.
        Realm.init(this);
        realm = Realm.getDefaultInstance();

        //User id
        int myId = Integer.parseInt(userId);
        //User name
        String myName = userId;

        mChatView.setInputTextHint("Type a message");
        mChatView.setRightBubbleColor(ContextCompat.getColor(this, R.color.textor));
        mChatView.setMessageMarginTop(5);
        mChatView.setMessageMarginBottom(5);


        Intent intent = getIntent();
        // contactJid is the address used for outgoing broadcasts and for matching incoming
        // senders. partnerId keys the stored history.
        contactJid = intent.getStringExtra("EXTRA_CONTACT_JID");
        // PARTNER_JID must also parse as an int, or onCreate throws NumberFormatException.
        partnerId = intent.getStringExtra("PARTNER_JID");
        partnerName = intent.getStringExtra("PARTNER_NAME");

        //Partner id
        int yourId = Integer.parseInt(partnerId);
        //Partner's Name
        String yourName = partnerId;

        // Each user gets its id as its name and no icon. Names and icons are hidden on every
        // bubble anyway.
        me = new User(myId, myName, null);
        you = new User(yourId, yourName, null);
        setTitle(partnerName);

        // History has to load after me and you exist, because each rebuilt message points at one
        // of them.
        loadMessages();

        mChatView.setOnClickSendButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar myCal = new GregorianCalendar();
                // The bubble shows the current time. The stored row takes its own separate reading
                // a moment later, so the two can differ by a few milliseconds.
                myCal.setTimeInMillis(Calendar.getInstance().getTimeInMillis());

                // Sending depends on the service's reported state. When it is not CONNECTED,
                // nothing is drawn, broadcast or stored, and the typed text stays in the input
                // box.
                if (RoosterConnectionService.getState().equals(RoosterConnection.ConnectionState.CONNECTED)) {
                    Log.d(TAG, "The client is connected to the server,Sending Message");

                    Message message = new Message.Builder()
                            .setUser(me)
                            .setRightMessage(true)
                            .setMessageText(mChatView.getInputText())
                            .hideIcon(true)
                            .setUsernameVisibility(false)
                            .setCreatedAt(myCal)
                            .build();
                    // The bubble is drawn before the broadcast goes out.
                    mChatView.send(message);
                    // The input is cleared only after its text is captured in the Message, so the
                    // broadcast and the stored row still carry it.
                    mChatView.setInputText("");

                    // The actual send is handed off by broadcast, with the body in b_body and the
                    // recipient in b_to; setPackage keeps it inside this app.
                    Intent intent = new Intent("com.alnedex.afinally.sendmessage");
                    intent.setPackage(getPackageName());
                    intent.putExtra("b_body", message.getMessageText());
                    intent.putExtra("b_to", contactJid);
                    sendBroadcast(intent);

                    // Store the sent message locally
                    realm.beginTransaction();
                    // "1" marks the row as sent by this user, which loadMessages draws as a right
                    // bubble. The row is filed under partnerId, the key loadMessages queries.
                    ChatInformation myChat = realm.createObject(ChatInformation.class);
                    myChat.setCurrentUser(userId);
                    myChat.setPartnerUser(partnerId);
                    myChat.setChatMessage(message.getMessageText());
                    myChat.setIsCurrentUser("1");
                    myChat.setChatDate(Calendar.getInstance().getTimeInMillis());
                    // After the commit the row is returned by the next loadMessages query, for
                    // example when the screen is reopened.
                    realm.commitTransaction();

                } else {
                    // The OK handler is empty. The dialog only informs the user and closes when
                    // the button is pressed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
                    builder.setMessage("Please check your connection.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create()
                            .show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Any exception is ignored, such as the IllegalArgumentException Android raises for a
            // receiver that is not registered.
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with getDefaultInstance in onCreate. realm must not be used after this.
        realm.close();
    }

    /**
     * Rebuilds the view from every stored row for partnerId, in result order. With no rows the
     * view is left untouched.
     */
    private void loadMessages() {
        List<Message> messages = new ArrayList<>();
        // The query matches on partnerUser only, not currentUser, so rows saved under any session
        // user for this partner are included.
        RealmResults<ChatInformation> results = realm.where(ChatInformation.class)
                .equalTo("partnerUser",partnerId)
                .findAll();
        // Forces the results to load before size() and iteration.
        results.load();
        if(results.size() > 0) {
            for (final ChatInformation r : results) {
                Message msg = new Message();
                // A flag of "1" in any case gives a right-hand bubble from me. Any other value,
                // such as "0", gives a left-hand bubble from you. A row saved by the send button
                // carries "1" and so shows on the right.
                if (r.realmGet$isCurrentUser().equalsIgnoreCase("1")) {
                    msg.setRightMessage(true);
                    msg.setMessageText(r.getChatMessage());
                    msg.setUser(me);
                    msg.hideIcon(true);
                    msg.setUsernameVisibility(false);
                    Calendar myCal = new GregorianCalendar();
                    // chatDate is epoch milliseconds, as written by the send listener.
                    myCal.setTimeInMillis(r.getChatDate());
                    msg.setCreatedAt(myCal);
                }else {
                    msg.setRightMessage(false);
                    msg.setMessageText(r.getChatMessage());
                    msg.setUser(you);
                    msg.hideIcon(true);
                    msg.setUsernameVisibility(false);
                    Calendar myCal = new GregorianCalendar();
                    myCal.setTimeInMillis(r.getChatDate());
                    msg.setCreatedAt(myCal);
                }
                messages.add(msg);
            }
            MessageView messageView = mChatView.getMessageView();
            messageView.init(messages);
            // The right bubble colour is applied again after init, matching the colour set in
            // onCreate.
            messageView.setRightBubbleColor(ContextCompat.getColor(this, R.color.textor));
            // Scrolls to the last message. With 3 messages the selection is index 2.
            messageView.setSelection(messageView.getCount() - 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is built on each resume, so the one unregistered in onPause is never
        // reused.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.alnedex.afinally.newmessage":
                        String from = intent.getStringExtra("b_from");
                        String body = intent.getStringExtra("b_body");
                        // chat_dttime must be a decimal string of epoch milliseconds, because it
                        // is parsed with Long.parseLong below.
                        String chatDatetime = intent.getStringExtra("chat_dttime");

                        // Messages from any other sender are only logged, not shown.
                        if (from.equals(contactJid)) {
                            Calendar myCal = new GregorianCalendar();
                            myCal.setTimeInMillis(Long.parseLong(chatDatetime));
                            // Draws a left-hand bubble from you. This path does not write the
                            // message to Realm.
                            mChatView.receive(new Message.Builder()
                                    .setUser(you)
                                    .setRightMessage(false)
                                    .hideIcon(true)
                                    .setUsernameVisibility(false)
                                    .setMessageText(body)
                                    .setCreatedAt(myCal)
                                    .build());
                        } else
                            Log.d(TAG, "Got a message from jid :" + from);
                        break;
                }
            }
        };
        // Because of the permission argument, Android delivers only broadcasts from senders
        // holding C2D_MESSAGE. With a null handler, onReceive runs on the main thread.
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.alnedex.afinally.newmessage"),
                Manifest.permission.C2D_MESSAGE, null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen before the superclass handles up navigation.
        finish();
        return super.onSupportNavigateUp();
    }
}
