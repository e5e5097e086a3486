// Stand-in for the Facebook SDK's LoginButton (facebook-login: a sign-in service that can't be reached here):
// a plain Facebook-blue Button; a tap logs in through LoginManager and reports to the registered callback,
// onSuccess when a profile is set, onCancel when none is.
package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Entrar com Facebook");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF3B5998);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessToken token = LoginManager.getInstance().entrar();
                if (token == null) callback.onCancel();
                else callback.onSuccess(new LoginResult(token));
            }
        });
    }

    /** The stand-in's profile carries every field the Graph request asks for. */
    public void setReadPermissions(List<String> permissions) {
    }

    /**
     * The CallbackManager is ignored, unlike the SDK, which routes the login result through it;
     * the tap calls this callback directly.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
