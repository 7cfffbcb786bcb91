/*
 * Uploads an image as a multipart POST body and reports a fixed result. The constructor builds the
 * multipart entity once, and Volley later asks getBody and getBodyContentType for it. getHeaders
 * adds the account's cached token and the user agent. The server's body is not read, so the
 * callback always gets the string Uploaded.
 */
package com.jaldelor.api.request;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.authenticator.AccountHelper;

import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageUploadRequest extends Request<String> {

	private final ResultCallback<String> listener;

	private final byte[] imageBytes;
	/**
	 * The field initializer runs before the constructor body, so setMode in the constructor
	 * applies before buildEntity uses the builder.
	 */
	MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();

	private org.apache.http.HttpEntity entity;
	
	public ImageUploadRequest(final String url,
            final ResultCallback<String> aResultCallback,
            final ErrorCallback aErrorCallback, final byte[] imageBytes) {
		super(Method.POST, url, aErrorCallback);
		multipartBuilder.setMode(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
		listener = aResultCallback;
		this.imageBytes = imageBytes;
		// Must follow the imageBytes assignment, because buildEntity wraps that array.
		buildEntity();
	}
	
	// multipart body with the image bytes as part "data"
	private void buildEntity(){
		org.apache.http.entity.mime.content.ByteArrayBody bab = new org.apache.http.entity.mime.content.ByteArrayBody(imageBytes, "image.jpg");
		multipartBuilder.addPart("data", bab);
		entity = multipartBuilder.build();
	}

	@Override
	public byte[] getBody()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
			// If writing fails, whatever reached the stream is returned, which may be an empty
			// body.
			entity.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
		}
	    return bos.toByteArray();
	}

	@Override
	public String getBodyContentType() {
		// The builder's content type carries the multipart boundary, so it must come from the same
		// entity as the body.
		return entity.getContentType().getValue();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError
	{
		Map<String, String> newHeaders = new HashMap<String, String>();
		newHeaders.putAll(super.getHeaders());
		AccountManager am = AccountManager.get(listener.getContext());
		Account account = AccountHelper.getAccount(listener.getContext());
		// peekAuthToken returns only a cached token, or null, without prompting the user.
		String token = am.peekAuthToken(account, "com.jaldelor");
		newHeaders.put("x-airg-token", token);
		// set the user agent fields for request feedback
		newHeaders.put("user-agent", RequestManager.getUserAgent());
		return newHeaders;
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResult(response);		
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// Uses the request's own cache entry rather than parsing the response headers.
		return Response.success("Uploaded", getCacheEntry());
	}
	
	
}
