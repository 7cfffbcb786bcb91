package com.jaldelor.api.forum;

import com.jaldelor.api.request.params.PathQueryRequest;

public class PostTopicCall extends PathQueryRequest
{
    /**
     * All four fields travel as body params. categoryID picks the category where the new topic is
     * created.
     */
    public PostTopicCall(String categoryID, String posterName, String title, String body)
    {
        super.params.put("categoryID", categoryID);
        super.params.put("posterName", posterName);
        super.params.put("title", title);
        super.params.put("body", body);
    }

    /**
     * Constructs an instance with an optional photo ID
     * @param categoryID the category ID
     * @param posterName name of the poster
     * @param title title of the post
     * @param body the content text
     * @param photoID if non-empty, the topic includes a photo ID
     */
    public PostTopicCall(String categoryID, String posterName, String title, String body, String photoID)
    {
        this(categoryID, posterName, title, body);
        // The photoID key is sent only when the id is non-empty, so the plain call omits it.
        if (null != photoID && !photoID.isEmpty())
            super.params.put("photoID", photoID);
    }

    @Override
    protected String getPath()
    {
        return "/IPostTopic";
    }

    @Override
    public int getMethod() {
    	// 1 is the Volley POST method code, needed so the params go in the body.
    	return 1;
    }
}
