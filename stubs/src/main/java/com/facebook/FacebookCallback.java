// Stand-in for the Facebook SDK's FacebookCallback (facebook-login: a sign-in service that can't be reached here).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
