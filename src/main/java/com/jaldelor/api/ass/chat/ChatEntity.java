package com.jaldelor.api.ass.chat;

/**
 * Plain holder; the user count is kept as a string, as received.
 */
public class ChatEntity {

    public String mName;
    public String mUserCount;
    public String mId;

    public ChatEntity() {
    }

    @Override
    public String toString() {
        return "ChatEntity{" +
                "mName='" + mName + '\'' +
                ", mUserCount='" + mUserCount + '\'' +
                ", mId='" + mId + '\'' +
                '}';
    }
}
