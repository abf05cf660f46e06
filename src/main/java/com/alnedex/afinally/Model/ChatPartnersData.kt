/*
 * Wraps a ChatDetails list with a success string; both are read and replaced through plain
 * accessor methods.
 */
package com.alnedex.afinally.Model

import java.util.ArrayList

class ChatPartnersData {
    /**
     * lateinit: calling getChatPartnersData before either setter runs throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var ChatPartnersData : ArrayList<ChatDetails>
    var success: String = ""

    fun ChatPartnersData(ChatPartnersData:ArrayList<ChatDetails>){
        this.ChatPartnersData = ChatPartnersData
    }

    fun getChatPartnersData(): ArrayList<ChatDetails> {
        return ChatPartnersData
    }
    fun setChatPartnersData(ChatPartnersData: ArrayList<ChatDetails>) {
        this.ChatPartnersData = ChatPartnersData
    }

    fun getsuccess(): String {
        return success
    }
    fun setsuccess(success: String) {
        this.success = success
    }
}
