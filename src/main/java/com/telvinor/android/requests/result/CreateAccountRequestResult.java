/*
 * Carries the result of creating an account: a UserInfo and a verified flag. Both are set once in
 * the constructor and read through their getters. Neither value is checked for null or altered
 * here.
 */
package com.telvinor.android.requests.result;

import com.telvinor.android.data.UserInfo;

/**
 * The new account and whether its e-mail address is verified yet.
 */
public class CreateAccountRequestResult extends RequestResult {
    private final UserInfo userInfo;
    private final boolean accountVerified;

    public CreateAccountRequestResult(UserInfo userInfo, boolean accountVerified) {
        this.userInfo = userInfo;
        this.accountVerified = accountVerified;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isAccountVerified() {
        return accountVerified;
    }
}
