/*
 * Builds the query for a page of topics under a forum or a category, sorted by one of three
 * orders. The constructor appends offset and size, then the parent ID under a key chosen by
 * ParentType, then sortby.
 */
package com.jaldelor.api.forum;

import com.jaldelor.api.request.params.PathQueryRequest;

public class GetTopicsCall extends PathQueryRequest
{
	public enum ParentType
	{
		FORUM, CATEGORY
	}

	public enum SortOrder
	{

		/**
		 * The numbers are the values sent as sortby.
		 */
		LATEST_REPLY(1), MOST_REPLY(2), NEWEST_TOPIC(3);

		int	value;

		SortOrder(final int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	public GetTopicsCall(ParentType type, String parentID, int offset, int size, SortOrder order)
	{
		super.uriBuilder.appendQueryParameter("offset", Integer.toString(offset));
		super.uriBuilder.appendQueryParameter("size", Integer.toString(size));

		// A null type throws NullPointerException here; FORUM sends forumID and CATEGORY sends
		// categoryID, never both.
		switch(type)
		{
		case FORUM:
			super.uriBuilder.appendQueryParameter("forumID", parentID);
			break;
		case CATEGORY:
			super.uriBuilder.appendQueryParameter("categoryID", parentID);
			break;
		}

		// For example NEWEST_TOPIC sends sortby=3; a null order throws NullPointerException.
		super.uriBuilder.appendQueryParameter("sortby", Integer.toString(order.getValue()));
	}

	@Override
	protected String getPath()
	{
		return "/IGetTopics";
	}

}
