/*
 * Asks the server how many gifts are left under a daily limit. CheckGiftsLeftQuery supplies the
 * /ICheckGiftsLeft path and the dailyLimit query parameter. CheckGiftsLeftRequest sends it through
 * ServiceRequest, whose parsing first picks up the token and server messages and then builds a
 * BaseResponse from the body. CheckGiftsLeftResult.parse turns that BaseResponse into the
 * remaining count before the callback receives it.
 */
package com.jaldelor.api.ass.gift;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.request.call.ServiceCall;
import com.jaldelor.api.response.BaseResponse;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;

public class CheckGiftsLeft
{
    protected static final Logger LOGGER = LoggerFactory.getLogger(CheckGiftsLeft.class.getSimpleName());

    public static class CheckGiftsLeftQuery extends ServiceCall
    {
        public CheckGiftsLeftQuery(final int dailyLimit)
        {
            super();
            // The limit goes out as its decimal text, so a limit of 5 gives dailyLimit=5.
            uriBuilder.appendQueryParameter("dailyLimit", String.valueOf(Integer.toString(dailyLimit)));
        }

        @Override
        protected String getPath()
        {
            return "/ICheckGiftsLeft";
        }
    }

    public static class CheckGiftsLeftResult extends BaseResponse
    {
        /**
         * Count parsed from the body's data field; it stays 0 unless status is 0 and parsing
         * succeeds.
         */
        public int remaining;

        public CheckGiftsLeftResult()
        {
        }

        public CheckGiftsLeftResult(BaseResponse resp)
        {
            super(resp);
        }

        public static CheckGiftsLeftResult parse(BaseResponse data)
        {
            CheckGiftsLeftResult result = new CheckGiftsLeftResult(data);
            CheckGiftsLeft.LOGGER.debug("result= %s", result);
            // For a non-zero status neither remaining nor success is touched, so success stays as
            // the copy constructor left it.
            if (result.status == 0)
                try
                {
                    // The data field is read as a string and then converted, so a body with data
                    // "3" gives remaining 3.
                    result.remaining = Integer.valueOf(result.json.getString("data")).intValue();
                    result.success = true;
                }
                catch (JSONException localJSONException)
                {
                    localJSONException.printStackTrace();
                    result.success = false;
                }
            return result;
        }
    }

    public static class CheckGiftsLeftRequest extends ServiceRequest
    {
        public CheckGiftsLeftRequest(CheckGiftsLeft.CheckGiftsLeftQuery aQuery, ResultCallback<CheckGiftsLeft.CheckGiftsLeftResult> callback, ErrorCallback error)
        {
            super(aQuery, callback, error);
        }

        @Override
        protected Response<CheckGiftsLeft.CheckGiftsLeftResult> parseNetworkResponse(NetworkResponse response)
        {
            BaseResponse base = (BaseResponse) super.parseNetworkResponse(response).result;
            return Response.success(CheckGiftsLeft.CheckGiftsLeftResult.parse(base), HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
