/*
 * Chat post model built either from a JSON message or from four explicit strings, and passed
 * between Android components as a Parcelable. Writing and reading a parcel both use one
 * four-string array in the order userName, msg, postDate, rid. The two sides must change together,
 * or the fields shift.
 */
package com.jaldelor.api.ass.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class IGetChatMessages$ChatPost implements Parcelable {
    public String userName;
    public String msg;
    public String postDate;
    public String rid;
    /**
     * animated is not parcelled, so a post read back from a Parcel always starts with it false.
     */
    public boolean animated = false;

    /**
     * All four keys are required; a missing one throws JSONException to the caller instead of
     * leaving a field null.
     */
    public IGetChatMessages$ChatPost(JSONObject json) throws JSONException
    {
        userName = json.getString("userName");
        msg = json.getString("msg");
        postDate = json.getString("postDate");
        rid = json.getString("rid");
    }

    @Override
    public String toString() {
        return "ChatPost{" +
                "mUsername='" + userName + '\'' +
                ", mPost='" + msg + '\'' +
                ", mDate='" + postDate + '\'' +
                ", mId='" + rid + '\'' +
                ", mAnimated=" + animated +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Array order here defines the parcel format read by the Parcel constructor below.
        String[] s = new String[]{userName, msg, postDate, rid};
        dest.writeStringArray(s);
    }

    public IGetChatMessages$ChatPost(String user, String post, String date, String id) {
        userName = user;
        msg = post;
        postDate = date;
        rid = id;
    }

    /**
     * CREATOR is the static factory that Android looks up to rebuild posts from a Parcel. It
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public IGetChatMessages$ChatPost createFromParcel(Parcel in) {
            return new IGetChatMessages$ChatPost(in);
        }

        @Override
        public IGetChatMessages$ChatPost[] newArray(int size) {
            return new IGetChatMessages$ChatPost[size];
        }
    };

    public IGetChatMessages$ChatPost(Parcel in) {
        // The array is sized four to match exactly what writeToParcel wrote, and it is unpacked in
        // the same order.
        String[] s = new String[4];
        in.readStringArray(s);
        userName = s[0];
        msg = s[1];
        postDate = s[2];
        rid = s[3];
    }
}
