/*
 * Turns a generic BaseResponse into a list of categories. parse copies the base, walks
 * data.categories when the base reports success, and swaps in an empty failed response if any
 * expected JSON key is missing or mistyped.
 */
package com.jaldelor.api.forum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jaldelor.api.response.BaseResponse;

public class GetCategoriesResponse extends BaseResponse
{
    public ArrayList<IGetCategories$Category> categories;

    public static GetCategoriesResponse parse(final BaseResponse base) {
    	GetCategoriesResponse response;
    	
    	try {
	    	response = new GetCategoriesResponse(base);
	    	// On an unsuccessful base the categories field stays null, not empty, so callers must
	    	// check success first.
	    	if(response.success) {
	    		JSONObject joData = response.json.getJSONObject("data");
	    		// The value is discarded, but reading it makes a missing or non-integer size throw
	    		// and fail the whole parse.
	    		joData.getInt("size");
	    		JSONArray jaCategories = joData.getJSONArray("categories");
	    		response.categories = new ArrayList<IGetCategories$Category>();
	    		for(int i = 0; i < jaCategories.length(); i++) {
	    			response.categories.add(new IGetCategories$Category(jaCategories.getJSONObject(i)));
	    		}
	    	}
    	}
    	catch(JSONException e) {
    		e.printStackTrace();
    		// A new empty response replaces the partly built one, so categories is null even if
    		// some entries had been read.
    		response = new GetCategoriesResponse();
    		response.success = false;
    	}
    	
		return response;
    }
    public GetCategoriesResponse(final BaseResponse base) {
    	super(base);
    }
    
    public GetCategoriesResponse() {
    	
    }
}
