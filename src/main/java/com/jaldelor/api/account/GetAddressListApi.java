/*
 * Builds the query for one page of the address list, sorted by name and online state with mask 2,
 * and offset and size choose the page.
 */
package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;

public class GetAddressListApi extends ServiceCall {

    /**
     * @param offset first item to return
     * @param size maximum expected results
     */
    public GetAddressListApi(int offset, int size) {
        this.uriBuilder.appendQueryParameter("sort", "byNameOnline");
        this.uriBuilder.appendQueryParameter("mask", "2");
        // For example, offset 20 and size 10 ask for at most 10 items starting at index 20.
        this.uriBuilder.appendQueryParameter("offset", Integer.toString(offset));
        this.uriBuilder.appendQueryParameter("size", Integer.toString(size));
    }

    @Override
    protected String getPath() {
        return "/IGetAddressListEx";
    }

}
