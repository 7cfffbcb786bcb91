/*
 * Builds the query for fetching categories. The constructor appends a categoryIDs parameter to the
 * inherited uriBuilder, plus a size parameter when the array is not null, and getPath supplies the
 * fixed endpoint path.
 */
package com.jaldelor.api.forum;

import android.text.TextUtils;

import com.jaldelor.api.request.params.PathQueryRequest;

public class GetCategoriesCall extends PathQueryRequest
{
    public GetCategoriesCall(String... categoryIDs)
    {
		// Calling with no arguments gives categoryIDs=all, ("7") gives categoryIDs=7, and
		// ("7","9") gives categoryIDs=7,9.
		if (null == categoryIDs || categoryIDs.length == 0)
			super.uriBuilder.appendQueryParameter("categoryIDs", "all");
		else if (categoryIDs.length == 1)
			super.uriBuilder.appendQueryParameter("categoryIDs", categoryIDs[0]);
		else
			super.uriBuilder.appendQueryParameter("categoryIDs", TextUtils.join(",", categoryIDs));

		// Only a null array omits size; an empty array still sends size=0 next to categoryIDs=all.
		if (null != categoryIDs)
			super.uriBuilder.appendQueryParameter("size", Integer.toString(categoryIDs.length));
    }


    @Override
    protected String getPath()
    {
        return "/IGetCategories";
    }

}
