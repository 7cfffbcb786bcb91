/*
 * Query for the gift list at path /IGetGifts, always asking for a page size of 255.
 */
package com.jaldelor.api.ass.gift;

import com.jaldelor.api.request.call.ServiceCall;

public class GetGiftsQuery extends ServiceCall {

    public GetGiftsQuery() {
        super();
        uriBuilder.appendQueryParameter("size",
                String.valueOf(Integer.toString(255)));
    }

    @Override
    protected String getPath() {
        return "/IGetGifts";
    }
}
