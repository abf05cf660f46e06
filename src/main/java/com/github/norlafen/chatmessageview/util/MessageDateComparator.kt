/*
 * Orders messages oldest first by createdAt. Equal times compare as 0, so stable sorts keep their
 * input order.
 */
package com.github.norlafen.chatmessageview.util

import com.github.norlafen.chatmessageview.model.Message

import java.util.Comparator

class MessageDateComparator : Comparator<Message> {
    override fun compare(first: Message, second: Message): Int =
        when {
            first.createdAt.before(second.createdAt) -> -1
            first.createdAt.after(second.createdAt) -> 1
            else -> 0
        }
}
