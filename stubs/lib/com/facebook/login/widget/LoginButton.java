/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-login): LoginButton, a sign-in
 * stand-in. A click signs in as the device's Facebook user, set by the system property
 * "standin.facebook.userId": the token "FBTOKEN." + that id becomes the current access token and
 * the registered callback gets onSuccess. With the property unset the login is cancelled.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logIn() {
        if (callback == null) {
            return;
        }
        String userId = System.getProperty("standin.facebook.userId");
        if (userId == null || userId.isEmpty()) {
            callback.onCancel();
            return;
        }
        AccessToken token = new AccessToken("FBTOKEN." + userId, "standin", userId);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }
}
