/*
 * On a successful reply, builds the newly created room from the data object. A JSON error clears
 * success and leaves room null, and so does a failed base.
 */
package com.jaldelor.api.ass.chat;

import com.jaldelor.api.response.BaseResponse;

import org.json.JSONException;

public class CreateRoomResponse extends BaseResponse {

    public IGetRoomList$ChatRoom room;

	public CreateRoomResponse() {}
	public CreateRoomResponse(BaseResponse other) { super(other); }

	public static CreateRoomResponse parse(BaseResponse base) {
		CreateRoomResponse response = new CreateRoomResponse(base);
        if (response.success)
		{
            try {
                // The ChatRoom constructor requires roomID and roomName, so a reply missing either
                // one ends in the catch as a failure.
                response.room = new IGetRoomList$ChatRoom(response.json.getJSONObject("data"));
            }
            catch (JSONException e) {
                e.printStackTrace();
                response.success = false;
            }
        }
        return response;
    }
}
