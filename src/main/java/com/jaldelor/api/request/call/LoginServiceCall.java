package com.jaldelor.api.request.call;


/**
 * A sign-in call made with a third-party token.
 */
public abstract class LoginServiceCall extends AuthCall {
}
