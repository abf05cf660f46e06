/*
 * A progress pair, success with a list of ChatDetails, and a fail with no data.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.ChatDetails
import java.util.ArrayList

interface ChatView {
    fun showChatProgressBar()
    fun hideChatProgressBar()
    fun onChatSuccess(chatdetails: ArrayList<ChatDetails>)
    fun onChatFail()
}
