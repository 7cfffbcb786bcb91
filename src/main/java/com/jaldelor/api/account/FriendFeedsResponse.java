/*
 * Reads the FeedList array of a successful response into FeedEvent objects and leaves trophy
 * events out.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.response.BaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendFeedsResponse extends BaseResponse {
	/**
	 * Null unless the response succeeded. It may be partly filled if a later element failed to
	 * parse.
	 */
	public ArrayList<FeedEvent> feeds;
	
	public static FriendFeedsResponse parse(BaseResponse resp) {
		FriendFeedsResponse temp;
		temp = new FriendFeedsResponse(resp);
			
		if(temp.success) {
			try {
				final JSONObject data = temp.json.getJSONObject("data");
				final JSONArray array = data.getJSONArray("FeedList");
				temp.feeds = new ArrayList<FeedEvent>();
				for(int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					FeedEvent e = new FeedEvent(obj);
					// Events whose code matched no FeedType have a null feedType and are kept.
					if(e.feedType!=FeedType.TROPHY_FEED) {
						temp.feeds.add(e);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Unlike the other parsers, this keeps the same object, so json and any events
				// read before the error remain.
				temp.success = false;
			}
		}
			
		return temp;
	}
	
	public FriendFeedsResponse(BaseResponse resp) {
		super(resp);
	}
	
	/** Just here for JSON parsing */
	public FriendFeedsResponse() {
		super();
	}
}
