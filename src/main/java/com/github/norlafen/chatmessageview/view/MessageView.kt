/*
 * Keeps the messages in a private list sorted by creation time and shows them through an inner
 * BaseAdapter that reads that list directly. init replaces the whole list, while add rebuilds it
 * with one more message and scrolls to the end. The colour and margin settings are read again each
 * time a row is bound.
 */
package com.github.norlafen.chatmessageview.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.alnedex.afinally.R
import com.github.norlafen.chatmessageview.model.Message
import com.github.norlafen.chatmessageview.util.MessageDateComparator

/**
 * The list of chat bubbles, oldest first: this user's messages on the right, the partner's on the
 * left.
 */
class MessageView(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {

    /**
     * Always held sorted oldest first, since every change to it goes through init.
     */
    private val messages = ArrayList<Message>()
    private var rightBubbleColor = ContextCompat.getColor(context, R.color.chat_right_bubble)
    private val leftBubbleColor = ContextCompat.getColor(context, R.color.chat_left_bubble)
    /**
     * Applied as each row's top and bottom padding at bind time; setting them does not refresh
     * rows already on screen.
     */
    var messageMarginTop = 0
    var messageMarginBottom = 0

    init {
        divider = null
        adapter = MessageAdapter()
    }

    fun init(list: List<Message>) {
        messages.clear()
        // Example: creation times 10 and 30 plus an added 20 become 10, 20, 30.
        messages.addAll(list.sortedWith(MessageDateComparator()))
        (adapter as BaseAdapter).notifyDataSetChanged()
    }

    fun add(message: Message) {
        init(messages + message)
        // Scrolls to the last row, which is the newest message, not necessarily the one just
        // added.
        setSelection(count - 1)
    }

    fun setRightBubbleColor(color: Int) {
        rightBubbleColor = color
        (adapter as BaseAdapter).notifyDataSetChanged()
    }

    private inner class MessageAdapter : BaseAdapter() {
        override fun getCount() = messages.size

        override fun getItem(position: Int) = messages[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Rows are recycled, so every view below is set for both sides on each bind; the
            // layout's root must be a LinearLayout for the cast to hold.
            val row = convertView ?: LayoutInflater.from(context).inflate(R.layout.chat_message_row, parent, false)
            val message = messages[position]
            val right = message.isRightMessage
            row.setPadding(row.paddingLeft, messageMarginTop, row.paddingRight, messageMarginBottom)
            (row as LinearLayout).gravity = if (right) Gravity.END else Gravity.START

            val name = row.findViewById<TextView>(R.id.chat_row_username)
            name.text = message.user?.name
            name.visibility = if (message.usernameVisibility) View.VISIBLE else View.GONE

            val icon = row.findViewById<ImageView>(R.id.chat_row_icon)
            icon.setImageBitmap(message.user?.icon)
            // Hidden also when the writer has no icon, so an empty image takes no room.
            icon.visibility = if (message.iconHidden || message.user?.icon == null) View.GONE else View.VISIBLE

            val text = row.findViewById<TextView>(R.id.chat_row_text)
            text.text = message.messageText
            text.background = GradientDrawable().apply {
                // Corner radius 24 is in pixels; the fill is chosen by side on each bind.
                cornerRadius = 24f
                setColor(if (right) rightBubbleColor else leftBubbleColor)
            }
            text.setTextColor(if (right) Color.WHITE else Color.BLACK)
            row.findViewById<TextView>(R.id.chat_row_time).text =
                    DateFormat.getTimeFormat(context).format(message.createdAt.time)
            return row
        }
    }
}
