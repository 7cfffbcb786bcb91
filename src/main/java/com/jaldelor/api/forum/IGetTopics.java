/*
 * Models one forum topic from the /IGetTopics and /IPostTopic answers and lets it travel between
 * Android components. The JSON constructor fills the fields once, and only from the server's keys.
 * The Parcel constructor and writeToParcel must read and write the same eleven strings in the same
 * order. formatDate turns the server's GMT timestamps into the device's own date style, and Reply
 * uses it too.
 */
package com.jaldelor.api.forum;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldelor.util.ImageFileUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The /IGetTopics answer's model: one forum topic as the server sends it under data.topics[].data
 * (also the data of /IPostTopic).
 */
public class IGetTopics {

    public static class Topic implements Parcelable {
        public String topicId;
        public String categoryId;
        public String title;
        public String body;
        public String posterName;
        /** Number of replies, as the server sends it (a decimal string). */
        public String replyCount;
        public String dateCreated;
        public String dateUpdated;
        public String imageId;
        public String imageUrl;
        public String imageThumbnailUrl;

        /**
         * The title, body, ids, poster name, reply count and createDate keys are required, so a
         * missing one throws JSONException. Only the photo and updateDate keys are optional.
         */
        public Topic(JSONObject jo) throws JSONException {
            topicId = jo.getString("topicID");
            categoryId = jo.getString("categoryID");
            title = jo.getString("title");
            body = jo.getString("body");
            posterName = jo.getString("posterName");
            replyCount = jo.getString("replyCount");
            dateCreated = jo.getString("createDate");
            // When updateDate is absent, dateUpdated takes the created date, so a topic that was
            // never updated shows its creation time.
            dateUpdated = jo.optString("updateDate", dateCreated);
            imageId = jo.optString("photoID");
            // optString gives "" for a missing photoFile. In that case both picture URLs stay
            // null, and getImageUrl reports that as "".
            final String file = jo.optString("photoFile");
            if (!file.isEmpty()) {
                imageUrl = ImageFileUtil.buildImageUrl(file, jo.optString("photoFolder"), false);
                // The last argument true builds the thumbnail variant of the same file and folder.
                imageThumbnailUrl = ImageFileUtil.buildImageUrl(file, jo.optString("photoFolder"), true);
            }
        }

        /**
         * The fields are read in exactly the order writeToParcel writes them. A field added to one
         * side must be added to the other at the same position.
         */
        protected Topic(Parcel in) {
            topicId = in.readString();
            categoryId = in.readString();
            title = in.readString();
            body = in.readString();
            posterName = in.readString();
            replyCount = in.readString();
            dateCreated = in.readString();
            dateUpdated = in.readString();
            imageId = in.readString();
            imageUrl = in.readString();
            imageThumbnailUrl = in.readString();
        }

        /** The topic's picture, or "" when it has none. */
        public String getImageUrl() {
            return imageUrl == null ? "" : imageUrl;
        }

        /** The picture shown beside a reported topic ("" when none). */
        public String getPictureName() {
            return getImageUrl();
        }

        /** A server date ("yyyy-MM-dd HH:mm:ss", GMT) in the device's zone and style; other text as given. */
        public static String formatDate(String date) {
            if (date == null) return "";
            // A new formatter is built on each call, because SimpleDateFormat keeps mutable state
            // and is not safe to share across threads.
            final SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            server.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                final Date parsed = server.parse(date);
                // Parsing uses GMT, and this output uses the device's default zone and locale. A
                // time of 12:00 GMT shows as 14:00 on a device at GMT+2.
                return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(parsed);
            } catch (ParseException e) {
                // Text that does not fit the server pattern is returned unchanged rather than
                // shown as an error.
                return date;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(topicId);
            dest.writeString(categoryId);
            dest.writeString(title);
            dest.writeString(body);
            dest.writeString(posterName);
            dest.writeString(replyCount);
            dest.writeString(dateCreated);
            dest.writeString(dateUpdated);
            dest.writeString(imageId);
            dest.writeString(imageUrl);
            dest.writeString(imageThumbnailUrl);
        }

        public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
            public Topic createFromParcel(Parcel in) {
                return new Topic(in);
            }

            public Topic[] newArray(int size) {
                return new Topic[size];
            }
        };

        @Override
        public String toString() {
            return "Topic{" + topicId + ", '" + title + "' by " + posterName + ", replies " + replyCount + "}";
        }
    }
}
