/*
 * Stores three strings for a Realm model, and every public getter and setter goes through the
 * realmGet$ and realmSet$ accessors. On a plain object those accessors use the fields directly. On
 * a Realm proxy subclass, the overriding accessors are what reach the stored row, so reading the
 * fields directly would miss managed data.
 */
package com.alnedex.afinally.MessageServer;

import io.realm.ChatPartnersRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm row for one chat partner, kept so the chat list can be shown offline. No primary key, so
 * rows are made with createObject(ChatPartners.class).
 */
public class ChatPartners extends RealmObject implements ChatPartnersRealmProxyInterface {
    String userId;
    String userName;
    String userImage;

    public ChatPartners() {
        // Proxy subclasses run this constructor too, and the check lets them attach their Realm
        // context before any accessor is used.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public void setUserId(String userId) {
        realmSet$userId(userId);
    }

    public String getUserName() {
        return realmGet$userName();
    }

    public void setUserName(String userName) {
        realmSet$userName(userName);
    }

    public String getUserImage() {
        return realmGet$userImage();
    }

    public void setUserImage(String userImage) {
        realmSet$userImage(userImage);
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    @Override
    public String realmGet$userImage() {
        return userImage;
    }

    @Override
    public void realmSet$userImage(String userImage) {
        this.userImage = userImage;
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public void realmSet$userName(String userName) {
        this.userName = userName;
    }
}
