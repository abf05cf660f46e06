/*
 * Holds one chat row: partner id, name, last message, time, image.
 */
package com.alnedex.afinally.Model

data class ChatDetails(
    var id: String,
    var name: String,
    var LastMessage: String,
    var LastMessageTime: String,
    var profileImage: String
)
