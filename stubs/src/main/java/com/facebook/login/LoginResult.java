// Stand-in for the Facebook SDK's LoginResult (facebook-login: a sign-in service that can't be reached here).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken token;

    public LoginResult(AccessToken token) {
        this.token = token;
    }

    public AccessToken getAccessToken() {
        return token;
    }
}
