/*
 * Queries the profile-image-info endpoint for one user by putting the user name in the query
 * string; ProfileImageInfoRequest parses the reply.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class GetProfileImageInfoApi extends ServiceCall {
    public GetProfileImageInfoApi(String userName) {
        this.uriBuilder.appendQueryParameter("userName", userName );
    }

    @Override
    protected String getPath() {
        return "/IGetProfileImageInfo";
    }

}
