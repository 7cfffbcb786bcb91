/*
 * Turns a base response into a list of contacts, reading each entry's targetName from a nested
 * contacts array.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * address list contacts
 */
public class AddressList extends BaseResponse {
	/**
	 * Null when the response was not successful or parsing failed.
	 */
	public List<ContactEntry> contacts;

	public static AddressList parse( BaseResponse resp ) {
		AddressList temp;
		try {
			temp = new AddressList(resp);
			
			if(temp.success) {
				final JSONObject data = temp.json.getJSONObject("data");
				// Expects a shape like {data:{contacts:{data:[{data:{targetName:...}}]}}}, where
				// each array element wraps its fields in another data object.
				final JSONArray array = data.getJSONObject("contacts").getJSONArray("data");							
				temp.contacts = new ArrayList<ContactEntry>();
				for(int i = 0; i < array.length(); i++) {
					JSONObject profile = array.getJSONObject(i).getJSONObject("data");
					final ContactEntry entry = new ContactEntry();
					entry.targetName = profile.getString("targetName");
					temp.contacts.add(entry);
				}
				
				final int count = array.length();
			}
			
		} catch (JSONException e) {
				e.printStackTrace();
				// On any JSON error, a fresh AddressList replaces the partly filled one, so
				// callers see success false and null contacts.
				temp = new AddressList();
				temp.success = false;
		}
		
		return temp;
	}
	
	AddressList(BaseResponse resp) {
		super(resp);
	}
	
	/** just here for JSON parsing of base class */
	AddressList() {
		super();
	}
}
