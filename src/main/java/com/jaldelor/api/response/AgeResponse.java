package com.jaldelor.api.response;

/**
 * A plain acknowledgement: success and errorCode of the envelope, nothing more.
 */
public class AgeResponse extends BaseResponse {

    public AgeResponse() {
    }

    public AgeResponse(BaseResponse base) {
        super(base);
    }

    public static AgeResponse parse(BaseResponse base) {
        return new AgeResponse(base);
    }
}
