// Stand-in for the Facebook SDK's AccessToken (sign-in service, not rebuilt here): names the signed-in user.
package com.facebook;

public class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
