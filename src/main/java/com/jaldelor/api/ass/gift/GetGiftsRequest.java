package com.jaldelor.api.ass.gift;

import c.b.a.k;
import c.b.a.p;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.toolbox.g;

/**
 * Fetches the gift list and delivers it as a GetGiftsResult.
 */
public class GetGiftsRequest extends ServiceRequest {
    public GetGiftsRequest(final GetGiftsQuery aQuery,
            final ResultCallback<GetGiftsResult> callback,
            final ErrorCallback error) {
        super(aQuery, callback, error);
    }

    @Override
    protected p<GetGiftsResult> a(
            final k response) {
        // The parent already turned the body into a BaseResponse; it is reparsed into gifts here.
        BaseResponse data = (BaseResponse) (super.a(response)).a;

        return p.a(GetGiftsResult.parse(data),
                g.a(response));
    }
}
