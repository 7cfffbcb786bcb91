/*
 * Sends an AddMailApi and parses the reply into a MailIdResponse, whose value holds the numeric
 * mail id that the server returns in the data field.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class AddMailCall extends ServiceRequest {

    public AddMailCall(AddMailApi api, ResultCallback<MailIdResponse> onSuccess, ErrorCallback onCallError) {
        super(api, onSuccess, onCallError);
    }

    @Override
    protected Response<MailIdResponse> parseNetworkResponse( NetworkResponse response ) {
        // MailIdResponse.parse reads data only when the base response reports success. Otherwise
        // value stays 0.
        return Response.success(MailIdResponse.parse((BaseResponse) super.parseNetworkResponse(response).result), HttpHeaderParser.parseCacheHeaders(response));
    }

}
