/*
 * Sends a gift with a message to a named user and reports whether the server accepted it.
 * GiveGiftQuery builds the /IGiveGift call with userName, msg, giftId and dailyLimit parameters.
 * GiveGiftRequest sends it through ServiceRequest, which builds a BaseResponse from the body.
 * GiveGiftResult.parse derives success from that BaseResponse before the callback receives it.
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

public class GiveGift
{
    protected static final Logger LOGGER = LoggerFactory.getLogger(GiveGift.class.getSimpleName());

    public static class GiveGiftQuery extends ServiceCall
    {
        public GiveGiftQuery(String aUserName, String aMessage, String aGiftId, int aDailyLimit)
        {
            super();
            uriBuilder.appendQueryParameter("userName", aUserName);
            uriBuilder.appendQueryParameter("msg", aMessage);
            uriBuilder.appendQueryParameter("giftId", aGiftId);
            // The limit is sent as decimal text, for example dailyLimit=3.
            uriBuilder.appendQueryParameter("dailyLimit", String.valueOf(Integer.toString(aDailyLimit)));
        }

        @Override
        protected String getPath()
        {
            return "/IGiveGift";
        }
    }

    /**
     * Adds no fields, so only success carries the outcome.
     */
    public static class GiveGiftResult extends BaseResponse
    {
        public GiveGiftResult()
        {
        }

        public GiveGiftResult(BaseResponse resp)
        {
            super(resp);
        }

        public static GiveGiftResult parse(BaseResponse data)
        {
            GiveGiftResult result = new GiveGiftResult(data);
            GiveGift.LOGGER.debug("result: %s", result);
            try
            {
                // Success needs status 0 and a positive data count: data "1" succeeds and data "0"
                // fails. A non-zero status short-circuits, so data is then never read and cannot
                // raise a JSONException.
                boolean success = (result.status == 0) && (Integer.valueOf(result.json.getString("data")).intValue() > 0);
                result.success = success;
            }
            catch (JSONException localJSONException)
            {
                localJSONException.printStackTrace();
                // A missing data field counts as failure instead of propagating the exception.
                result.success = false;
            }
            return result;
        }
    }

    public static class GiveGiftRequest extends ServiceRequest
    {
        public GiveGiftRequest(GiveGift.GiveGiftQuery aQuery, ResultCallback<GiveGift.GiveGiftResult> callback, ErrorCallback error)
        {
            super(aQuery, callback, error);
        }

        @Override
        protected Response<GiveGift.GiveGiftResult> parseNetworkResponse(NetworkResponse response)
        {
            // Cache headers come from the same response as the parsed body.
            BaseResponse data = (BaseResponse) super.parseNetworkResponse(response).result;

            return Response.success(GiveGift.GiveGiftResult.parse(data), HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
