package com.jaldelor.api.request;

import android.accounts.Account;
import android.accounts.AccountManager;

import c.b.a.k;
import c.b.a.n;
import c.b.a.p;
import c.b.a.v;

import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.request.manager.RequestManager;
import com.jaldelor.authenticator.AccountHelper;

import e.a.a.o.e.j;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs one JPEG as a multipart body and reports a fixed string on success.
 */
public class ImageUploadRequest extends n<String> {

	private final ResultCallback<String> listener;

	private final byte[] imageBytes;
	j multipartBuilder = j.c();

	private e.a.a.d_2 entity;
	
	public ImageUploadRequest(final String url,
            final ResultCallback<String> aResultCallback,
            final ErrorCallback aErrorCallback, final byte[] imageBytes) {
		// Method code 1 is passed straight to the parent.
		super(1, url, aErrorCallback);
		multipartBuilder.a(e.a.a.o.e.e_2.BROWSER_COMPATIBLE);
		listener = aResultCallback;
		this.imageBytes = imageBytes;
		// The entity is built once here, so imageBytes must be set before this call.
		buildEntity();
	}
	
	// multipart body with the image bytes as part "data"
	private void buildEntity(){
		e.a.a.o.e.l.b_2 bab = new e.a.a.o.e.l.b_2(imageBytes, "image.jpg");
		multipartBuilder.a("data", bab);
		entity = multipartBuilder.a();
	}

	@Override
	public byte[] c()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
			entity.writeTo(bos);
		} catch (IOException e) {
			// On a write error the body sent may be partial or empty.
			v.c("IOException writing to ByteArrayOutputStream");
		}
	    return bos.toByteArray();
	}

	@Override
	public String d() {
		// Content type carries the multipart boundary, so it must come from the same entity as the
		// body.
		return entity.getContentType().getValue();
	}

	@Override
	public Map<String, String> g()
	{
		Map<String, String> newHeaders = new HashMap<String, String>();
		newHeaders.putAll(super.g());
		AccountManager am = AccountManager.get(listener.getContext());
		Account account = AccountHelper.getAccount(listener.getContext());
		// No null check on the account, unlike the parent's version of this method.
		String token = am.peekAuthToken(account, "com.jaldelor");
		newHeaders.put("x-airg-token", token);
		// set the user agent fields for request feedback
		newHeaders.put("user-agent", RequestManager.getUserAgent());
		return newHeaders;
	}

	@Override
	protected void a(String response) {
		listener.onResult(response);		
	}

	@Override
	protected p<String> a(k response) {
		// The response body is ignored; success always yields "Uploaded".
		return p.a("Uploaded", e());
	}
	
	
}
