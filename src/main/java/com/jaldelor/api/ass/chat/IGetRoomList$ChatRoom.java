package com.jaldelor.api.ass.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IGetRoomList$ChatRoom extends ChatEntity implements Parcelable {

    public IGetRoomList$ChatRoom(JSONObject json) throws JSONException
    {
        // roomID and roomName are required and throw if absent, while userCount defaults to "0".
        id = json.getString("roomID");
        name = json.getString("roomName");
        userCount = json.optString("userCount", "0");
    }

    /**
     * A room is a placeholder only when its name is empty or null and its id is "0"; for example,
     * id "0" with name "" qualifies, but id "0" with name "Lobby" does not.
     */
    public boolean isPlaceholder() {
        return TextUtils.isEmpty(name) && id.equalsIgnoreCase("0");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] s = new String[]{id, name, userCount};
        dest.writeStringArray(s);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public IGetRoomList$ChatRoom createFromParcel(Parcel in) {
            return new IGetRoomList$ChatRoom(in);
        }

        @Override
        public IGetRoomList$ChatRoom[] newArray(int size) {
            return new IGetRoomList$ChatRoom[size];
        }
    };

    public IGetRoomList$ChatRoom(Parcel in) {
        // The three strings are read back in the same id, name, userCount order that writeToParcel
        // uses.
        String[] s = new String[3];
        in.readStringArray(s);
        id = s[0];
        name = s[1];
        userCount = s[2];
    }
}
