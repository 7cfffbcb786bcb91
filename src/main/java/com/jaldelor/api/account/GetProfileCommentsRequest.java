/*
 * Service call for the profile comments path. The user name, offset and page size go into the URI
 * query rather than into params, with the numbers written as decimal strings.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class GetProfileCommentsRequest extends ServiceCall {

    @Override
    protected String getPath() {
        return "/IGetProfileComments";
    }

    public GetProfileCommentsRequest(String userName, int offset, int size)
    {
        super();

        uriBuilder.appendQueryParameter("userName", userName);
        uriBuilder.appendQueryParameter("offset", Integer.toString(offset));
        uriBuilder.appendQueryParameter("size", Integer.toString(size));
    }

}
