/*
 * Builds the "/ISetTopic" request query. Chained constructors add topicID, then optionally body,
 * then photoID, in that order.
 */
package com.jaldelor.requests;

import com.jaldelor.api.request.params.PathQueryRequest;

public class SetTopicRequest extends PathQueryRequest {
	public SetTopicRequest(String topicID) {		
		uriBuilder.appendQueryParameter("topicID", topicID);
	}
	
	public SetTopicRequest(String topicID, String body) {
		this(topicID);
		uriBuilder.appendQueryParameter("body", body);
	}
	
	public SetTopicRequest(String topicID, String body, String photoID) {
		this(topicID, body);
		uriBuilder.appendQueryParameter("photoID", photoID);
	}

	@Override
	protected String getPath() {
		return "/ISetTopic";
	}
}
