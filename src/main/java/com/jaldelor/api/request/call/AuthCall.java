package com.jaldelor.api.request.call;

import com.jaldelor.api.request.params.BaseServiceCall;

/**
 * A sign-in call.
 */
public abstract class AuthCall extends BaseServiceCall {
}
