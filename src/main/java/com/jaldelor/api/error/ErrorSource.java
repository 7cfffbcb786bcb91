package com.jaldelor.api.error;

import com.jaldelor.api.response.BaseResponse;

/**
 * Reads the envelope of a failed answer's body (its errorCode, message, code).
 */
public final class ErrorSource {

    private ErrorSource() {
    }

    public static BaseResponse extractErrorDetails(byte[] body) {
        return BaseResponse.parse(body);
    }
}
