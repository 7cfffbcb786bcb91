/*
 * Binds Login's facebookLogin field to the required view with id loginFacebook, failing if it is
 * missing; unbind does nothing.
 */
package com.jaldelor.login.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaldelor.R;
import com.facebook.login.widget.LoginButton;

public class Login_ViewBinding implements Unbinder {
  public Login_ViewBinding(Login target, View source) {
    target.facebookLogin = Utils.findRequiredViewAsType(source, R.id.loginFacebook, "field 'facebookLogin'", LoginButton.class);
  }

  @Override
  public void unbind() {
  }
}
