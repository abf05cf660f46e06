package com.alnedex.afinally.MessageServer

import android.graphics.Bitmap

import com.github.norlafen.chatmessageview.model.ChatUser

/**
 * One side of a conversation as its bubbles show it: this user or the partner.
 */
class User(val id: Int, override val name: String?, override val icon: Bitmap?) : ChatUser
