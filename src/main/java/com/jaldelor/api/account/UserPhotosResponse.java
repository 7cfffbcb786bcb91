/*
 * Reads the photos array of a successful response into IGetUserPhotos.Photo objects, each built
 * from the element's inner data object.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.response.BaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPhotosResponse extends BaseResponse {
	/**
	 * Null when the response failed or parsing threw.
	 */
	public ArrayList<IGetUserPhotos.Photo> photos;

	public static UserPhotosResponse parse(BaseResponse resp) {
		UserPhotosResponse temp;
		try {
			temp = new UserPhotosResponse(resp);
			
			if(temp.success) {
				final JSONObject data = temp.json.getJSONObject("data");
				final JSONArray array = data.getJSONArray("photos");
				temp.photos = new ArrayList<IGetUserPhotos.Photo>();
				for(int i = 0; i < array.length(); i++) {
					// Each element is shaped like {data:{...}}, and only the inner object reaches
					// the Photo constructor.
					JSONObject profile = array.getJSONObject(i).getJSONObject("data");
					temp.photos.add(new IGetUserPhotos.Photo(profile));
				}
			}
			
		} catch (JSONException e) {
				e.printStackTrace();
				// On a JSON error, the partly built object is dropped, so callers get success
				// false and null photos.
				temp = new UserPhotosResponse();
				temp.success = false;
		}
		
		return temp;
	}
	
	public UserPhotosResponse(BaseResponse resp) {
		super(resp);
	}
	
	/** Just here for JSON parsing */
	public UserPhotosResponse() {
		super();
	}
}
