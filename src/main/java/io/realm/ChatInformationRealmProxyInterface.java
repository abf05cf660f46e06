/*
 * Declares a getter and setter pair for each of ChatInformation's five fields, which
 * ChatInformation implements over plain fields.
 */
package io.realm;

public interface ChatInformationRealmProxyInterface {
    long realmGet$chatDate();
    void realmSet$chatDate(long value);
    String realmGet$chatMessage();
    void realmSet$chatMessage(String value);
    String realmGet$currentUser();
    void realmSet$currentUser(String value);
    String realmGet$isCurrentUser();
    void realmSet$isCurrentUser(String value);
    String realmGet$partnerUser();
    void realmSet$partnerUser(String value);
}
