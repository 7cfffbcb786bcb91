package com.jaldelor.api.account;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedEvent {
	public String eventDate;
	public JSONObject eventData;
	public FeedType feedType;
	/** the user who caused the event */
	public String sourceUserName;
	
	public FeedEvent(JSONObject obj) throws JSONException {
		this.eventDate = obj.getString("eventDate");
		// eventData arrives as a JSON string and is parsed again into an object.
		this.eventData = new JSONObject(obj.getString("eventData"));
		this.sourceUserName = obj.getString("sourceUserName");

		// eventType
		final int eventType = Integer.parseInt(obj.getString("eventType"));
		setEventType(eventType);
	}
	
	/** map a raw event type to our enum */
	public void setEventType(int eventType) {
		// Only the listed types are matched; other codes leave feedType null.
		do {
			if (tryMatch(FeedType.PHOTO_FEED, eventType)) {
				break;
			}
			
			if(tryMatch(FeedType.PHOTOEX_FEED, eventType)) {
				break;
			}
			
			if(tryMatch(FeedType.PROFILE_FEED, eventType)) {
				break;
			}
			
			if(tryMatch(FeedType.COMMENT_FEED, eventType)) {
				break;
			}
			
			if(tryMatch(FeedType.FRIEND_ACCEPTANCE_FEED, eventType)) {
				break;
			}
			
			if(tryMatch(FeedType.TROPHY_FEED, eventType)) {
				break;
			}
			
			if(tryMatch(FeedType.ONLINE_FEED, eventType) || tryMatch(FeedType.BDAY_FEED, eventType)) {
				break;
			}
		} while (false);
	}
	
	/** set feed type if it matches */
	private boolean tryMatch(FeedType type, int value) {
		if (type.getCode()==value) {
			this.feedType = type;
			return true;
		}
		return false;
	}
}
