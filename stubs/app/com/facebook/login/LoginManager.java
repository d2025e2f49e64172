// Stands in for com.facebook.login.LoginManager (Facebook SDK sign-in). No Facebook session exists here.
package com.facebook.login;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
