package com.jaldelor.api.forum;

import com.jaldelor.api.request.params.PathQueryRequest;

public class PostReplyCall extends PathQueryRequest
{
    /**
     * Fields go into the request params rather than the query string, so they are sent as the body
     * of the POST.
     */
    public PostReplyCall(String topicID, String posterName, String body)
    {
        super.params.put("topicID", topicID);
        super.params.put("posterName", posterName);
        super.params.put("body", body);
    }

    /**
     * Constructs an instance with an optional photo ID
     * @param topicID the topic ID
     * @param posterName name of the poster
     * @param body the reply text
     * @param photoID if non-empty, the comment includes a photo ID
     */
    public PostReplyCall(String topicID, String posterName, String body, String photoID)
    {
        this(topicID, posterName, body);
        // Null or empty photo ids are left out entirely, not sent as blank values.
        if (null != photoID && !photoID.isEmpty())
            super.params.put("photoID", photoID);
    }

    @Override
    protected String getPath()
    {
        return "/IPostReply";
    }
    
    @Override
    public int getMethod() {
    	// 1 is the Volley POST method code.
    	return 1;
    }
}
