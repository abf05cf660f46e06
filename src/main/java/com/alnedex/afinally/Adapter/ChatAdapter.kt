/*
 * Shows a list of chat partners in a RecyclerView, or a single empty-view row when the list is
 * empty. Binding a row fills in the partner's name and last message time, looks up that partner's
 * newest stored ChatInformation in Realm to show its text, and loads the profile picture with
 * Picasso. Tapping a row starts ChatActivity with the partner's id, name and a JID built from the
 * id and the XMPP host string resource. Every count, type and bind reads mchat afresh, so a caller
 * that replaces or changes it has to notify the adapter.
 */
package com.alnedex.afinally.Adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.MessageServer.ChatActivity
import com.alnedex.afinally.MessageServer.ChatInformation
import com.alnedex.afinally.Model.ChatDetails
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso

import io.realm.Realm

import java.util.ArrayList

class ChatAdapter(var mContext: Context,mchat:ArrayList<ChatDetails>) : RecyclerView.Adapter<ChatAdapter.CardViewHolder>()
{


    /**
     * Serves as the view type of the empty row and also as the item count when mchat is empty,
     * since that count is exactly one row.
     */
    private val EmptyView = 1;
    var mchat = mchat

    private val context: Context
        get() = mContext

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CardViewHolder
    {
        val itemView:View;
        if(viewType==EmptyView)
        {
            itemView =
                LayoutInflater.from(viewGroup.context).inflate(R.layout.fragment_chat_empty_view, viewGroup, false)

        }
        else {
            itemView =
                    LayoutInflater.from(viewGroup.context).inflate(R.layout.row_chat, viewGroup, false)
        }
        return CardViewHolder(itemView)
    }
    class CardViewHolder(v: View) : RecyclerView.ViewHolder(v)
    {
        var mcontext:Context?=null;
        val view:View = v;

        internal var ivUser: ImageView
        internal var tvName: TextView
        internal var tvLastMessage: TextView
        internal var tvTime: TextView
        init
        {
            ivUser=v.findViewById(R.id.ivUser) as ImageView
            tvName = v.findViewById(R.id.tvName) as TextView
            tvLastMessage = v.findViewById(R.id.tvLastMessage) as TextView
            tvTime = v.findViewById(R.id.tvTime) as TextView

            // Realm must be initialized before the Realm.getDefaultInstance call in
            // onBindViewHolder; a holder is always created before it is bound, so this runs first.
            Realm.init(v.context)
        }
    }

    override fun onBindViewHolder(cardViewHolder: CardViewHolder, position: Int)
    {
        // The empty-view row reaches here with an empty mchat and is left just as inflated.
        if(mchat.size>0) {
            val mChat: ChatDetails = mchat[position];
            val name = mChat.name;
            val time = mChat.LastMessageTime;

            cardViewHolder.tvName.setText(name);
            cardViewHolder.tvTime.setText(time);
            // Each bind opens its own Realm instance and closes it once the last message is read.
            val realm = Realm.getDefaultInstance()
            // Sorted ascending by chatDate, so the last result is the newest message with this
            // partner; with no results the row shows an empty string.
            val resultsLastMessage =
                    realm.where(ChatInformation::class.java).equalTo("partnerUser", mChat.id).findAllSorted("chatDate")

            resultsLastMessage.load()
            var lastMessage: String = ""
            if (resultsLastMessage.size > 0) {
                val lastChat = resultsLastMessage.last() as ChatInformation
                lastMessage = lastChat.chatMessage
            }
            // The message text has already been read, which matters because managed Realm objects
            // cannot be read once their Realm is closed.
            realm.close()

            cardViewHolder.tvLastMessage.setText(lastMessage);

            var profilcpic = CommonUtilities.IMAGE_BASE_URL_NEW + mChat.profileImage;
            // Spaces become %20 so the file name forms a valid URL, e.g. 'my pic.jpg' becomes
            // 'my%20pic.jpg'.
            profilcpic = profilcpic.replace(" ".toRegex(), "%20")
            Picasso.with(mContext)
                    .load(profilcpic)
                    .placeholder(R.drawable.user_image)
                    .into(cardViewHolder.ivUser)
            // Each bind installs a new listener over the old one, so a recycled row opens the chat
            // of the partner it now shows.
            cardViewHolder.view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {


                    val i_chat = Intent(mContext, ChatActivity::class.java)
                    // Example: id 42 gives '42@' followed by the XMPP_SERVER_HOST string.
                    i_chat.putExtra("EXTRA_CONTACT_JID", mChat.id + "@" + mContext.resources.getString(R.string.XMPP_SERVER_HOST))
                    i_chat.putExtra("PARTNER_JID", mChat.id)
                    i_chat.putExtra("PARTNER_NAME", mChat.name)
                    mContext.startActivity(i_chat)

                }

            })
        }

    }

    override fun getItemCount(): Int
    {
        // One row for the empty view when there are no chats
        return if (mchat.isEmpty()) EmptyView else mchat.size;
    }
    /**
     * Normal rows get RecyclerView's default type 0, which differs from EmptyView and so selects
     * row_chat in onCreateViewHolder.
     */
    override fun getItemViewType(position:Int):Int
    {
        if(mchat.isEmpty())
        {
            return EmptyView;
        }
        return super.getItemViewType(position);

    }
}
