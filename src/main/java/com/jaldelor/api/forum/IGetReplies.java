package com.jaldelor.api.forum;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldelor.util.ImageFileUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The /IGetReplies answer's model: one reply of a topic (data.replies[].data), and the rows that the
 * reply list shows besides replies (the topic head, a loading row, the skipped-replies indicator).
 */
public class IGetReplies {

    public static class Reply implements Parcelable {

        /** The kind of row; the view type of the reply list. */
        public enum Type {
            REPLY(1), LOADING(2), SKIPPED(3), HEAD(4);

            private final int viewType;

            Type(int viewType) {
                this.viewType = viewType;
            }

            public int getViewType() {
                return viewType;
            }

            public static Type fromViewType(int viewType) {
                for (Type type : values()) {
                    if (type.viewType == viewType) return type;
                }
                return null;
            }
        }

        public Type type;
        public String replyId;
        public String topicId;
        public String userName;
        public String body;
        public String date;
        public String imageId;
        public String imageUrl;

        public Reply(Type type) {
            this.type = type;
        }

        public Reply(JSONObject jo) throws JSONException {
            this(Type.REPLY);
            replyId = jo.getString("replyID");
            topicId = jo.getString("topicID");
            userName = jo.getString("posterName");
            body = jo.getString("body");
            date = jo.getString("createDate");
            imageId = jo.optString("photoID");
            final String file = jo.optString("photoFile");
            if (!file.isEmpty()) {
                imageUrl = ImageFileUtil.buildImageUrl(file, jo.optString("photoFolder"), false);
            }
        }

        protected Reply(Parcel in) {
            type = Type.valueOf(in.readString());
            replyId = in.readString();
            topicId = in.readString();
            userName = in.readString();
            body = in.readString();
            date = in.readString();
            imageId = in.readString();
            imageUrl = in.readString();
        }

        public String getFormattedDate() {
            return IGetTopics.Topic.formatDate(date);
        }

        /** The reply's picture, or "" when it has none. */
        public String getImageUrl() {
            return imageUrl == null ? "" : imageUrl;
        }

        /** The picture shown beside a reported reply ("" when none). */
        public String getPictureName() {
            return getImageUrl();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type.name());
            dest.writeString(replyId);
            dest.writeString(topicId);
            dest.writeString(userName);
            dest.writeString(body);
            dest.writeString(date);
            dest.writeString(imageId);
            dest.writeString(imageUrl);
        }

        public static final Parcelable.Creator<Reply> CREATOR = new Parcelable.Creator<Reply>() {
            public Reply createFromParcel(Parcel in) {
                return new Reply(in);
            }

            public Reply[] newArray(int size) {
                return new Reply[size];
            }
        };

        @Override
        public String toString() {
            return "Reply{" + type + ", " + replyId + " by " + userName + "}";
        }
    }

    /** The row standing for the replies not loaded between the head and the loaded ones. */
    public static class ReplySkippedIndicator extends Reply {
        /** True while the earlier page is being fetched (spinner instead of the more button). */
        public boolean loading;

        public ReplySkippedIndicator() {
            super(Type.SKIPPED);
        }
    }
}
