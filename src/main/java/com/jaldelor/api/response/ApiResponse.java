package com.jaldelor.api.response;

/**
 * A response whose callers read only the envelope.
 */
public class ApiResponse extends BaseResponse {

    public ApiResponse() {
    }

    public ApiResponse(BaseResponse base) {
        super(base);
    }

    public static ApiResponse parse(BaseResponse base) {
        return new ApiResponse(base);
    }
}
