/*
 * Declares string getter and setter pairs for a user's id, image and name.
 */
package io.realm;

public interface ChatPartnersRealmProxyInterface {
    String realmGet$userId();
    void realmSet$userId(String value);
    String realmGet$userImage();
    void realmSet$userImage(String value);
    String realmGet$userName();
    void realmSet$userName(String value);
}
