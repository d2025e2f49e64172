package com.telvinor.android.requests.result;

import com.telvinor.android.data.UserInfo;

/**
 * The account a login returns (null when it failed), and for a social login its result code.
 */
public class UserLoginRequestResult extends RequestResult {
    private final UserInfo userAccount;
    private final boolean socialLogin;
    private final int socialResult;

    public UserLoginRequestResult(UserInfo userAccount, boolean socialLogin, int socialResult) {
        this.userAccount = userAccount;
        this.socialLogin = socialLogin;
        this.socialResult = socialResult;
    }

    public UserInfo getUserAccount() {
        return userAccount;
    }

    public boolean isSocialLogin() {
        return socialLogin;
    }

    public int getSocialResult() {
        return socialResult;
    }
}
