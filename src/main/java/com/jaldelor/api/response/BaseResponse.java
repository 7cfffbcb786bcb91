package com.jaldelor.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer envelope {"success":bool,"errorCode":n,"message":"...","data":...}. json is the whole
 * body; parsed says whether the body was such an envelope. code and status are the root "code" and
 * "status" numbers that some calls send besides the envelope (0 when absent).
 */
public class BaseResponse {

    public boolean parsed;
    public boolean success;
    public int errorCode;
    public int code;
    public int status;
    public String message;
    public JSONObject json;

    public BaseResponse() {
    }

    /** Copy of another response, for the subclasses that read more of it. */
    public BaseResponse(BaseResponse other) {
        if (other == null) return;
        parsed = other.parsed;
        success = other.success;
        errorCode = other.errorCode;
        code = other.code;
        status = other.status;
        message = other.message;
        json = other.json;
    }

    /** Reads the envelope from a response body; a body that is not one gives parsed == false. */
    public static BaseResponse parse(byte[] body) {
        final BaseResponse response = new BaseResponse();
        if (body == null) return response;
        try {
            final JSONObject obj = new JSONObject(new String(body, "UTF-8"));
            response.json = obj;
            response.parsed = obj.has("success");
            response.success = obj.optBoolean("success", false);
            response.errorCode = obj.optInt("errorCode", 0);
            response.code = obj.optInt("code", 0);
            response.status = obj.optInt("status", 0);
            response.message = obj.optString("message", null);
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            response.parsed = false;
            response.success = false;
        }
        return response;
    }

    @Override
    public String toString() {
        return "BaseResponse{success=" + success + ", errorCode=" + errorCode + ", message=" + message + "}";
    }
}
