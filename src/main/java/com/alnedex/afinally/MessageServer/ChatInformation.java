/*
 * Defines the Realm model for one stored chat message: the saving user, the partner it is filed
 * under, its text, a flag marking messages sent by that user, and a timestamp. Each public getter
 * and setter calls the matching realmGet$ or realmSet$ method. On a plain instance those read or
 * write the field directly, while a Realm proxy subclass can override them to reach the stored
 * row.
 */
package com.alnedex.afinally.MessageServer;

import io.realm.ChatInformationRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class ChatInformation extends RealmObject implements ChatInformationRealmProxyInterface {
    String currentUser;
    String partnerUser;
    String chatMessage;
    /**
     * "1" marks a message sent by the session user. ChatActivity compares it ignoring case.
     */
    String isCurrentUser;
    /**
     * Epoch milliseconds.
     */
    long chatDate;

    /**
     * When the instance is a Realm proxy, the object context is injected. A plain new
     * ChatInformation skips this step.
     */
    public ChatInformation() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Goes through realmGet$ rather than the field, so a proxy's override is used.
     */
    public String getCurrentUser() {
        return realmGet$currentUser();
    }

    public void setCurrentUser(String currentUser) {
        realmSet$currentUser(currentUser);
    }

    public String getPartnerUser() {
        return realmGet$partnerUser();
    }

    public void setPartnerUser(String partnerUser) {
        realmSet$partnerUser(partnerUser);
    }

    public String getChatMessage() {
        return realmGet$chatMessage();
    }

    public void setChatMessage(String chatMessage) {
        realmSet$chatMessage(chatMessage);
    }

    public String getIsCurrentUser() {
        return realmGet$isCurrentUser();
    }

    public void setIsCurrentUser(String isCurrentUser) {
        realmSet$isCurrentUser(isCurrentUser);
    }

    public long getChatDate() {
        return realmGet$chatDate();
    }

    public void setChatDate(long chatDate) {
        realmSet$chatDate(chatDate);
    }

    @Override
    public long realmGet$chatDate() {
        return chatDate;
    }

    @Override
    public String realmGet$chatMessage() {
        return chatMessage;
    }

    @Override
    public String realmGet$currentUser() {
        return currentUser;
    }

    @Override
    public String realmGet$isCurrentUser() {
        return isCurrentUser;
    }

    @Override
    public String realmGet$partnerUser() {
        return partnerUser;
    }

    @Override
    public void realmSet$chatDate(long chatDate) {
        this.chatDate = chatDate;
    }

    @Override
    public void realmSet$chatMessage(String chatMessage) {
        this.chatMessage = chatMessage;
    }

    @Override
    public void realmSet$currentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    @Override
    public void realmSet$isCurrentUser(String isCurrentUser) {
        this.isCurrentUser = isCurrentUser;
    }

    @Override
    public void realmSet$partnerUser(String partnerUser) {
        this.partnerUser = partnerUser;
    }
}
