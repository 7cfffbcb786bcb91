/*
 * Sends a GetAddressListApi and parses the reply into an AddressList of contacts, with cache
 * headers taken from the raw network response.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class AddressListRequest extends ServiceRequest {

	public AddressListRequest(GetAddressListApi api, ResultCallback<AddressList> onResult, ErrorCallback onError) {
		super(api, onResult, onError);
	}

	@Override
	protected Response<AddressList> parseNetworkResponse( NetworkResponse response ) {
		// A failed parse still reaches Volley as a success, carrying an AddressList whose success
		// flag is false.
		return Response.success(AddressList.parse((BaseResponse) super.parseNetworkResponse(response).result), HttpHeaderParser.parseCacheHeaders(response));
	}
}
