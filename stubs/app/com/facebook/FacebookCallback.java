// Stands in for com.facebook.FacebookCallback (Facebook SDK sign-in).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
