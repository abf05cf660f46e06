package com.github.norlafen.chatmessageview.model

import android.graphics.Bitmap

/**
 * The writer of a message: the name shown over its bubble and the icon beside it.
 */
interface ChatUser {
    val name: String?
    val icon: Bitmap?
}
