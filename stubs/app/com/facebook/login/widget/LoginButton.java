// Stands in for com.facebook.login.widget.LoginButton (Facebook SDK sign-in). Facebook cannot be
// reached here: a click signs in the account a test put in nextToken (once), else ends as cancelled.
package com.facebook.login.widget;

import android.content.Context;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    public static String nextToken;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        setOnClickListener(v -> {
            String token = nextToken;
            nextToken = null;
            if (callback != null && token != null) {
                callback.onSuccess(new LoginResult(new AccessToken(token)));
            } else if (callback != null) {
                callback.onCancel();
            }
        });
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
