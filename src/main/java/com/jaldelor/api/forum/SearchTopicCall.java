/*
 * Builds the query for a paged text search of topics within one forum, appending forumID, the
 * search text, offset and size to the inherited uriBuilder.
 */
package com.jaldelor.api.forum;

import com.jaldelor.api.request.params.PathQueryRequest;

public class SearchTopicCall extends PathQueryRequest
{
    public SearchTopicCall(String forumID, int offset, int size, String query)
    {
        super.uriBuilder.appendQueryParameter("forumID", forumID);
        // The search text goes under the key string, and the uriBuilder encodes it.
        super.uriBuilder.appendQueryParameter("string", query);
        super.uriBuilder.appendQueryParameter("offset", Integer.toString(offset));
        super.uriBuilder.appendQueryParameter("size", Integer.toString(size));
    }

    @Override
    protected String getPath()
    {
        return "/ISearchTopic";
    }

}
