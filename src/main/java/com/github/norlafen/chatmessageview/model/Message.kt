package com.github.norlafen.chatmessageview.model

import java.util.Calendar

/**
 * One chat bubble: its text, its writer, its side (right for this user's own messages) and when
 * it was written.
 */
class Message {
    var user: ChatUser? = null
    var isRightMessage = false
    var messageText = ""
    var iconHidden = false
    var usernameVisibility = true
    var createdAt: Calendar = Calendar.getInstance()

    fun hideIcon(hide: Boolean) {
        iconHidden = hide
    }

    class Builder {
        private val message = Message()

        fun setUser(user: ChatUser) = apply { message.user = user }
        fun setRightMessage(isRight: Boolean) = apply { message.isRightMessage = isRight }
        fun setMessageText(text: String) = apply { message.messageText = text }
        fun hideIcon(hide: Boolean) = apply { message.hideIcon(hide) }
        fun setUsernameVisibility(visible: Boolean) = apply { message.usernameVisibility = visible }
        fun setCreatedAt(calendar: Calendar) = apply { message.createdAt = calendar }
        fun build() = message
    }
}
