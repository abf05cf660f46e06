package com.github.norlafen.chatmessageview.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import com.alnedex.afinally.R
import com.github.norlafen.chatmessageview.model.Message

/**
 * A conversation in one view: the message list, and under it the input field and the send
 * button. Sent and received messages are added to the list; their side comes from the message.
 */
class ChatView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val messageView: MessageView
    private val inputView: EditText
    private val sendButton: View

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.chat_view, this)
        messageView = findViewById(R.id.chat_message_view)
        inputView = findViewById(R.id.chat_input)
        sendButton = findViewById(R.id.chat_send_button)
    }

    var inputText: String
        get() = inputView.text.toString()
        set(text) = inputView.setText(text)

    fun setInputTextHint(hint: String) {
        inputView.hint = hint
    }

    fun setRightBubbleColor(color: Int) = messageView.setRightBubbleColor(color)

    fun setMessageMarginTop(margin: Int) {
        messageView.messageMarginTop = margin
    }

    fun setMessageMarginBottom(margin: Int) {
        messageView.messageMarginBottom = margin
    }

    fun setOnClickSendButtonListener(listener: View.OnClickListener) = sendButton.setOnClickListener(listener)

    fun send(message: Message) = messageView.add(message)

    fun receive(message: Message) = messageView.add(message)
}
