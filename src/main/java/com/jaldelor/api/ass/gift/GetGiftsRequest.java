/*
 * Sends a GetGiftsQuery and delivers a GetGiftsResult. ServiceRequest's parsing reads the token
 * and server messages and builds a BaseResponse from the body, then GetGiftsResult.parse extracts
 * the gifts.
 */
package com.jaldelor.api.ass.gift;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.toolbox.HttpHeaderParser;

public class GetGiftsRequest extends ServiceRequest {
    public GetGiftsRequest(final GetGiftsQuery aQuery,
            final ResultCallback<GetGiftsResult> callback,
            final ErrorCallback error) {
        super(aQuery, callback, error);
    }

    @Override
    protected Response<GetGiftsResult> parseNetworkResponse(
            final NetworkResponse response) {
        // The base result carries the raw JSON, and the cache headers of the same response are
        // reused for the typed result.
        BaseResponse data = (BaseResponse) (super.parseNetworkResponse(response)).result;

        return Response.success(GetGiftsResult.parse(data),
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
