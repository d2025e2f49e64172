/*
 * Carries one flag, set from the reply's su value by XMLResendVerificationEmailRequestParser and
 * read back through isSuccess.
 */
package com.telvinor.android.requests.result;

/**
 * Whether the verification e-mail was sent.
 */
public class ResendVerificationEmailRequestResult extends RequestResult {
    private final boolean success;

    public ResendVerificationEmailRequestResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
