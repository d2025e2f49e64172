// Stands in for com.facebook.AccessToken (Facebook SDK sign-in).
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
