package com.jaldelor.api.account;

import com.jaldelor.api.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the particulars of a login response
 */
public class LoginResponse extends BaseResponse {
	/** the user name passed to parse */
	public String userName;
	
    /**
     * parse a login response; if the base response did not parse, the body is read as login data
     * @param response raw response body
     * @return the parsed response
     */
    public static LoginResponse parse( byte[] response, String userName ) {
    	final BaseResponse base = BaseResponse.parse(response);    	
    	LoginResponse temp   = new LoginResponse(base);       	
    	// A body that is not the standard envelope is accepted only if it has both username and
    	// user_id.
    	if(temp.parsed == false) {
	    	try {
	        	JSONObject obj = new JSONObject(new String(response));
	        	obj.getString("username");
	        	obj.getString("user_id");
	            temp.parsed = true;
	            temp.success = true;
	            temp.json = obj;
	            // userName is set only on this fallback path.
	            temp.userName = userName;
	        } catch (JSONException e) {
	            e.printStackTrace();
	        	temp.success = false;
	        }
    	}
    	
    	return temp;
    }
	
	/** Just here for JSON parsing */
	public LoginResponse() {
		super();
	}

	public LoginResponse(BaseResponse base) {
		super(base);
	}
}
