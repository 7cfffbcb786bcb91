/*
 * Builds the query for one page of replies to a topic by appending offset, size and topicID to the
 * inherited uriBuilder, in that order, with getPath giving the fixed endpoint.
 */
package com.jaldelor.api.forum;

import com.jaldelor.api.request.params.PathQueryRequest;

public class GetRepliesCall extends PathQueryRequest
{
    public GetRepliesCall(String topicID, int offset, int size)
    {
        super.uriBuilder.appendQueryParameter("offset", Integer.toString(offset));
        super.uriBuilder.appendQueryParameter("size", Integer.toString(size));
        super.uriBuilder.appendQueryParameter("topicID", topicID);
    }

    @Override
    protected String getPath()
    {
        return "/IGetReplies";
    }

}
