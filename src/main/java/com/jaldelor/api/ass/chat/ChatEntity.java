/*
 * Plain holder for a chat's name, user count and id, all kept as strings; toString prints all
 * three on one line.
 */
package com.jaldelor.api.ass.chat;

public class ChatEntity {

    public String name;
    public String userCount;
    public String id;

    public ChatEntity() {
    }

    @Override
    public String toString() {
        return "ChatEntity{" +
                "mName='" + name + '\'' +
                ", mUserCount='" + userCount + '\'' +
                ", mId='" + id + '\'' +
                '}';
    }
}
