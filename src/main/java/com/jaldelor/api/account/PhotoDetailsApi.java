/*
 * Groups the photo details call, its request and its response. The params put the photo id in the
 * query string, the request parses the raw reply body itself, and the response turns the reply's
 * file name and path into an image URL, leaving url null on failure.
 */
package com.jaldelor.api.account;

import org.json.JSONException;
import org.json.JSONObject;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.request.call.ServiceCall;
import com.jaldelor.api.response.BaseResponse;
import com.jaldelor.util.ImageFileUtil;

public class PhotoDetailsApi {
	
    public static String privateKey = "private";
    public static String airdateKey = "airdate";
    
	public static class GetPhotoDetailsParams extends ServiceCall {
		
		public GetPhotoDetailsParams(String photoId) {
			super();
			uriBuilder.appendQueryParameter("photoId", photoId);
		}
		
		@Override
		protected String getPath() {
			return "/IGetPhotoDetails";
		}
	}
	
	public static class GetPhotoDetailsRequest extends ServiceRequest {

		public GetPhotoDetailsRequest(GetPhotoDetailsParams params,
				ResultCallback<PhotoDetailsResponse> listener,
				ErrorCallback errorListener) {
			super(params, listener, errorListener);
		}
		
		/**
		 * Unlike the other requests here, it builds the BaseResponse straight from the raw body
		 * bytes with BaseResponse.parse, not from the parent's parsed result.
		 */
		@Override
		protected com.android.volley.Response<PhotoDetailsResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
			return com.android.volley.Response.success(PhotoDetailsResponse.parse(BaseResponse.parse(response.data)), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
		}

	}
	
	public static class PhotoDetailsResponse extends BaseResponse {
		public PhotoDetailsResponse() {}
		
		public PhotoDetailsResponse(BaseResponse base) {
			super(base);
		}
		
		// photo url on success
		public String url;
		
		public static PhotoDetailsResponse parse(BaseResponse baseResponse) {
			// Created outside the try, so only the data reads can fail; a missing "data",
			// "fileName" or "filePath" swaps in a fresh failed response whose url is null.
			PhotoDetailsResponse response = new PhotoDetailsResponse(baseResponse);
			
			try {
				if (response.success) {
					final JSONObject object = response.json.getJSONObject("data");
					
					response.url = ImageFileUtil.buildImageUrl(object.getString("fileName"), object.getString("filePath"), false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				response = new PhotoDetailsResponse();
				response.success = false;
			}
			
			return response;
		}
	}
}
