/*
 * Fetches mails from the IGetMails service, saves each one as database rows through ActiveAndroid,
 * and queries those rows for the inbox, thread and notification lists. GetMailsUrl builds the
 * request, and MailRequest sends it through Volley. The parse step runs MailResponse.fromResponse,
 * which hands each mail to MailParser. MailParser writes each sub-message into the table for its
 * numeric type: Airmail, or one of the notification subclasses that extend it. MailConfig is a
 * shared, lazily built holder of those type codes and the account name, and most queries are
 * limited to rows whose Owner is that account. Bit 1 of a row's flag marks it as flagged, and
 * markLatestSeen adds bit 2.
 */
package com.jaldelor.api.account;

import android.accounts.Account;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.jaldelor.R;
import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.request.call.ServiceCall;
import com.jaldelor.api.response.ApiResponse;
import com.jaldelor.api.response.BaseResponse;
import com.jaldelor.authenticator.AccountHelper;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.ImageFileUtil;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGetMails {

    private static final Logger LOG = LoggerFactory.getLogger(Airmail.class.getSimpleName());

    /**
     * Request for the "/IGetMails" path; the constructor adds every query parameter to the
     * uriBuilder inherited from ServiceCall.
     */
    public static class GetMailsUrl extends ServiceCall {
        /**
         * messageIds is sent as a single parameter value, for example the comma-joined string
         * built by joinMessageIds; offset and size are sent as decimal strings.
         */
        public GetMailsUrl(String messageIds, int offset, int size) {
            uriBuilder.appendQueryParameter("msgIDs", messageIds);
            uriBuilder.appendQueryParameter("offset", Integer.toString(offset));
            uriBuilder.appendQueryParameter("size", Integer.toString(size));
            uriBuilder.appendQueryParameter("flag", "255");
        }

        @Override
        protected String getPath() {
            return "/IGetMails";
        }
    }

    /**
     * Wraps a parsed ApiResponse and also saves the returned mails to the database while it parses
     * them.
     */
    public static class MailResponse extends ApiResponse {
        /** The server's mail array as received (null until a successful parse). */
        public JSONArray mails;

        /**
         * Expects JSON shaped as data → Mails → data array, with the mail fields inside each
         * element's own "data" object. Each mail is saved as soon as it is parsed, so saving
         * happens during response parsing rather than in the result callback.
         */
        public static MailResponse fromResponse(ApiResponse resp, MailConfig config) {
            MailResponse ret = new MailResponse(resp);
            // A response that failed upstream is returned as is, with mails still null and nothing
            // saved.
            if (!ret.success) {
                return ret;
            }
            try {
                final JSONObject data = ret.json;
                final JSONObject mails = data.getJSONObject("data");
                final JSONArray newMails = mails.getJSONObject("Mails").getJSONArray("data");
                ret.success = true;
                ret.mails = newMails;
                // A JSONException on any element stops the loop; mails saved for the earlier
                // elements stay in the database.
                for (int i = 0; i < newMails.length(); i++) {
                    final JSONObject mail = newMails.getJSONObject(i).getJSONObject("data");
                    new MailParser(mail).saveMails(config);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ret = new MailResponse();
                ret.success = false;
            }
            return ret;
        }

        public MailResponse(ApiResponse resp) {
            super(resp);
        }

        public MailResponse() {
        }
    }

    /**
     * Holds the header fields of one mail and dispatches its sub-messages to the matching tables.
     */
    public static class MailParser {
        public String mid;
        public String sourceUser;
        public String messageText;
        public int messageType;
        public int messageFlag;
        public String threadId;

        /**
         * sentDate, targetUserName and subject are read only to require them: getString throws
         * JSONException if any is missing, even though their values are not kept.
         */
        public MailParser(JSONObject jsonObject) throws JSONException {
            mid = jsonObject.getString("mid");
            jsonObject.getString("sentDate");
            sourceUser = jsonObject.getString("sourceUserName");
            jsonObject.getString("targetUserName");
            jsonObject.getString("subject");
            messageText = jsonObject.getString("messageText");
            // messageType and messageFlag arrive as strings. A non-numeric value throws
            // NumberFormatException, which fromResponse does not catch.
            messageType = Integer.parseInt(jsonObject.getString("messageType"));
            messageFlag = Integer.parseInt(jsonObject.getString("messageFlag"));
            // A thread is keyed by the sending user's name, so all mails from one user share one
            // thread id.
            threadId = sourceUser;
        }

        /**
         * True when the type equals any of the eight codes in config. saveMails uses it to reject
         * a whole mail before parsing its text.
         */
        private boolean isKnownType(MailConfig config, int type) {
            return type == config.friendType ||
                    type == config.commentType ||
                    type == config.giftType ||
                    type == config.plainType ||
                    type == config.photoType ||
                    type == config.photoPrivateType ||
                    type == config.systemType || type == config.inviteType;
        }

        /**
         * Runs in its own transaction per mail. messageText is itself a JSON array string of
         * sub-messages, and each sub-message's own "type" picks the row class. If new JSONArray,
         * getJSONObject or getInt throws, the catch skips setTransactionSuccessful, so
         * endTransaction rolls back every row saved for this mail. The row constructors catch
         * their own JSON errors, so those errors do not roll anything back.
         */
        public void saveMails(MailConfig config) {
            ActiveAndroid.beginTransaction();
            try {
                if (isKnownType(config, messageType)) {
                    final JSONArray subMessages = new JSONArray(messageText);
                    for (int j = 0; j < subMessages.length(); j++) {
                        final JSONObject thisMessage = subMessages.getJSONObject(j);
                        final int type = thisMessage.getInt("type");
                        if (type == config.friendType) {
                            new FriendNotification(thisMessage, config.accountName, mid, threadId, messageFlag).save();
                        } else if (type == config.commentType) {
                            new CommentNotification(thisMessage, config.accountName, mid, threadId, messageFlag).save();
                        } else if (type == config.giftType) {
                            final GiftNotification gift = new GiftNotification(thisMessage, config.accountName, mid, threadId, messageFlag);
                            // giftId is assigned only after type, date, from and giftMailData
                            // parse. A failure at any of these leaves giftId null, and the row is
                            // dropped rather than saved half-filled.
                            if (gift.hasGiftId()) {
                                gift.save();
                            }
                        } else if (type == config.plainType || type == config.photoType || type == config.photoPrivateType) {
                            // only the first sub-message keeps the message id and flag
                            String parsedMid = j == 0 ? mid : "";
                            // Example: a mail with id "42" whose text holds three plain
                            // sub-messages saves the first with "42" and the mail's flag, and the
                            // other two with "" and 0.
                            int parsedFlag = j == 0 ? messageFlag : 0;
                            new Airmail(thisMessage, config.accountName, parsedMid, threadId, parsedFlag).save();
                        } else if (type == config.systemType) {
                            new SystemNotification(thisMessage, config.accountName, mid, threadId, messageFlag).save();
                        } else if (type == config.inviteType) {
                            new ChatInviteNotification(thisMessage, config.accountName, mid, threadId, messageFlag).save();
                        } else {
                            // An unknown sub-message type is only logged; the other sub-messages
                            // of the same mail are still saved.
                            LOG.warn("unsupported mail type: %s ", type);
                        }
                    }
                } else {
                    // An unknown top-level type saves nothing, but the empty transaction is still
                    // committed.
                    LOG.warn("unsupported mail type: %s", messageType);
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    /**
     * Volley request whose parse step turns the raw response into a MailResponse, saving mails
     * along the way.
     */
    public static class MailRequest extends ServiceRequest {

        /**
         * Passed to MailResponse.fromResponse so the parser can map type codes and set the row
         * owner.
         */
        MailConfig config;

        public MailRequest(
                GetMailsUrl url,
                MailConfig config,
                ResultCallback<MailResponse> callback,
                ErrorCallback errorCallback
        ) {
            super(url, callback, errorCallback);
            this.config = config;
        }

        @Override
        protected com.android.volley.Response<MailResponse> parseNetworkResponse(com.android.volley.NetworkResponse response) {
            // The base class parses the bytes into a BaseResponse, which ApiResponse.parse
            // converts. fromResponse then parses and saves the mails, and the response headers
            // supply the cache entry.
            return com.android.volley.Response.success(MailResponse.fromResponse(ApiResponse.parse((BaseResponse) super.parseNetworkResponse(response).result), config), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Numeric mail type codes read from integer resources, plus the current account's name. These
     * are compared against the "type" values in the server JSON and in stored rows.
     */
    public static class MailConfig {
        public int friendType;
        public int commentType;
        public int giftType;
        public int plainType;
        public int photoType;
        public int photoPrivateType;
        public int systemType;
        public int inviteType;
        public String accountName;

        /**
         * All type codes are read before the account lookup. If no account exists, the constructor
         * throws, and fromContext leaves instance null, so the next call tries again.
         */
        private MailConfig(Context context) throws AccountHelper.AccountException {
            this.friendType = context.getResources().getInteger(R.integer.MAIL_TYPE_JSON_FRIEND_NOTIFICATION);
            this.commentType = context.getResources().getInteger(R.integer.MAIL_TYPE_JSON_COMMENT);
            this.giftType = context.getResources().getInteger(R.integer.MAIL_TYPE_JSON_GIFT_NOTIFICATION);
            this.plainType = context.getResources().getInteger(R.integer.MAIL_TYPE_JSON_PLAIN);
            this.photoType = context.getResources().getInteger(R.integer.MAIL_TYPE_JSON_PHOTO);
            this.photoPrivateType = context.getResources().getInteger(R.integer.MAIL_TYPE_JSON_PHOTO_PRIVATE);
            this.systemType = context.getResources().getInteger(R.integer.MAIL_TYPE_JSON_SYSTEM);
            this.inviteType = context.getResources().getInteger(R.integer.MAIL_TYPE_JSON_INVITE);
            Account account = AccountHelper.getAccount(context);
            if (account == null) {
                throw new AccountHelper.AccountException("No Account Found");
            }
            this.accountName = account.name;
        }

        /**
         * One instance shared by every caller until reset() is called.
         */
        private static MailConfig instance = null;

        /**
         * Only the first successful call reads resources and the account; later calls return the
         * cached object and ignore their context.
         */
        public static MailConfig fromContext(Context context) throws AccountHelper.AccountException {
            if (instance == null) {
                instance = new MailConfig(context);
            }
            return instance;
        }

        /**
         * Clears the cached instance so the next fromContext reads resources and the account
         * again, for example after the account changes.
         */
        public static void reset() {
            instance = null;
        }

    }

    /**
     * Friend notifications in their own table, filled with empty photo id and image URL.
     */
    @Table(name = "FriendNotification")
    public static class FriendNotification extends Airmail {
        public FriendNotification() {
            super();
        }

        /**
         * Fields set before the try always hold. If the JSON lacks a key, the fields after it keep
         * their defaults: type 0 or null strings.
         */
        public FriendNotification(JSONObject jsonMail, String owner, String messageId, String threadId, int flag) {
            this.threadId = threadId;
            this.messageId = messageId;
            this.photoId = "";
            this.imageUrl = "";
            this.flag = flag;
            this.sentFromDevice = false;
            this.owner = owner;

            try {
                this.type = Integer.parseInt(jsonMail.getString("type"));
                this.date = jsonMail.getString("date");
                this.sender = jsonMail.getString("from");
                // the message text is taken from targetUsername
                this.message = jsonMail.getString("targetUsername");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Comment notifications, with the commenter and comment kind as extra columns.
     */
    @Table(name = "CommentNotification")
    public static class CommentNotification extends Airmail {
        @Column(name = "Commenter")
        public String commenter;

        /**
         * commentType is part of the uniqueness group, so two comments that differ only in kind
         * are kept as separate rows.
         */
        @Column(name = "CommentType", uniqueGroups = {"group1"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
        public String commentType;

        public CommentNotification() {
            super();
        }

        public CommentNotification(JSONObject jsonMail, String owner, String messageId, String threadId, int flag) {
            this.threadId = threadId;
            this.messageId = messageId;
            this.sentFromDevice = false;
            this.imageUrl = "";
            this.flag = flag;
            this.owner = owner;
            try {
                this.type = Integer.parseInt(jsonMail.getString("type"));
                this.date = jsonMail.getString("date");
                this.sender = jsonMail.getString("from");
                this.message = jsonMail.getString("msg");
                this.commenter = jsonMail.getString("commenter");
                this.commentType = jsonMail.getString("commentType");

                // Only a "photo" comment carries an image object; any other kind stores an empty
                // photo id. If an earlier key is missing, photoId stays null.
                if (this.commentType.equals("photo")) {
                    this.photoId = jsonMail.getJSONObject("image").getString("id");
                } else {
                    this.photoId = "";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gift notifications; giftId joins the uniqueness group, so one sender's distinct gifts are
     * kept apart.
     */
    @Table(name = "GiftNotification")
    public static class GiftNotification extends Airmail {
        @Column(name = "GiftId", uniqueGroups = {"group1"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
        public String giftId;

        public GiftNotification() {
            super();
        }

        /**
         * saveMails calls this to skip gifts whose JSON failed before giftId was read.
         */
        public boolean hasGiftId() {
            return giftId != null;
        }

        /**
         * imageUrl is only assigned inside the try, so it stays null if parsing fails before the
         * photo path is read.
         */
        public GiftNotification(JSONObject jsonMail, String owner, String messageId, String threadId, int flag) {
            this.threadId = threadId;
            this.messageId = messageId;
            this.sentFromDevice = false;

            this.photoId = "";

            this.flag = flag;
            this.owner = owner;

            try {
                this.type = Integer.parseInt(jsonMail.getString("type"));
                this.date = jsonMail.getString("date");
                this.sender = jsonMail.getString("from");

                // "msg" is optional for gifts; its absence gives an empty message instead of an
                // exception.
                if (jsonMail.has("msg")) {
                    this.message = jsonMail.getString("msg");
                } else {
                    this.message = "";
                }

                final JSONObject data = jsonMail.getJSONObject("giftMailData");
                this.giftId = data.getString("giftId");
                // With a non-empty photoPath, the URL is built from that path and the gift id.
                // Without one, the gift has no image.
                final String photoId = data.optString("photoPath", "");
                if (!TextUtils.isEmpty(photoId)) {
                    this.imageUrl = ImageFileUtil.buildGiftImageUrl(photoId, this.giftId);
                } else {
                    this.imageUrl = "";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * System notifications use the plain Airmail JSON constructor, so they require the same keys,
     * including "msg".
     */
    @Table(name = "SystemNotification")
    public static class SystemNotification extends Airmail {
        public SystemNotification() {
            super();
        }

        public SystemNotification(JSONObject jsonMail, String owner, String messageId, String threadId, int flag) {
            super(jsonMail, owner, messageId, threadId, flag);
        }
    }

    /**
     * Chat room invites. Room name and id join the uniqueness group, so invites to different rooms
     * at the same time and from the same sender stay apart.
     */
    @Table(name = "ChatInviteNotification")
    public static class ChatInviteNotification extends Airmail {
        @Column(name = "RoomName", uniqueGroups = {"group1"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
        public String roomName;
        @Column(name = "RoomId", uniqueGroups = {"group1"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
        public String roomId;

        public ChatInviteNotification() {
            super();
        }

        /**
         * The message and image URL are always empty. Only type, date, sender and the room fields
         * come from the JSON.
         */
        public ChatInviteNotification(JSONObject jsonMail, String owner, String messageId,
                String threadId, int flag) {
            this.threadId = threadId;
            this.messageId = messageId;
            this.sentFromDevice = false;
            this.photoId = "";
            this.flag = flag;
            this.owner = owner;
            this.message = "";
            this.imageUrl = "";

            try {
                this.type = Integer.parseInt(jsonMail.getString("type"));
                this.date = jsonMail.getString("date");
                this.sender = jsonMail.getString("from");
                this.roomName = jsonMail.getString("roomName");
                this.roomId = jsonMail.getString("roomId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Contains data from an IGetMails activeAndroidMail
     */
    @Table(name = "Airmail")
    public static class Airmail extends Model implements Parcelable, Comparable<Airmail> {
        /**
         * deleteConversation publishes the mail whose thread it removed. Subscribers receive only
         * mails published after they subscribe.
         */
        public static io.reactivex.subjects.PublishSubject<Airmail> store = io.reactivex.subjects.PublishSubject.create();

        /**
         * MessageId is not in the uniqueness group, so a newly saved row matching an old one in
         * every group column replaces it, whatever its message id.
         */
        @Column(name = "MessageId")
        public String messageId;

        /**
         * Columns sharing uniqueGroups "group1" form one composite uniqueness rule, and a
         * conflicting insert replaces the older row.
         */
        @Column(name = "Date", uniqueGroups = {"group1"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
        public String date;

        @Column(name = "Sender", uniqueGroups = {"group1"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
        public String sender;

        @Column(name = "Message", uniqueGroups = {"group1"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
        public String message;

        @Column(name = "ThreadId", uniqueGroups = {"group1"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
        public String threadId;

        @Column(name = "Type", uniqueGroups = {"group1"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
        public int type;

        @Column(name = "Image", uniqueGroups = {"group1"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
        public String imageUrl;

        @Column(name = "PhotoId", uniqueGroups = {"group1"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
        public String photoId;

        @Column(name = "Local", uniqueGroups = {"group1"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
        public boolean sentFromDevice;

        @Column(name = "Owner", uniqueGroups = {"group1"}, onUniqueConflicts = {Column.ConflictAction.REPLACE})
        public String owner;

        /**
         * Flag is outside the uniqueness group, so a flag change alone never makes a new row. Bit
         * 1 means flagged and bit 2 means seen.
         */
        @Column(name = "Flag")
        public int flag;

        public String subject;

        /**
         * Shared by getDisplayDate and addOneSecond. getDisplayDate switches it to GMT, and that
         * zone then also applies to every later addOneSecond call.
         */
        private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        /**
         * Deletes every row from all six tables for every owner. If one delete throws, the error
         * is printed and the deletes after it do not run.
         */
        public static void clearAll() {
            try {
                new Delete().from(Airmail.class).execute();
                new Delete().from(FriendNotification.class).execute();
                new Delete().from(GiftNotification.class).execute();
                new Delete().from(CommentNotification.class).execute();
                new Delete().from(SystemNotification.class).execute();
                new Delete().from(ChatInviteNotification.class).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the stored date as GMT. It returns a relative day phrase from DateUtils with day
         * resolution, such as "Yesterday", plus a lowercased clock time like "03:15pm" in the
         * device zone. The two are combined through a string resource.
         */
        public String getDisplayDate(Context context) {
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            // parse with a ParsePosition returns null rather than throwing on a bad date, which
            // then shows no date.
            Date mailDate = dateFormat.parse(this.date, new ParsePosition(0));
            if (mailDate == null) return "";
            long time = mailDate.getTime();
            return context.getString(
                    R.string.notification_listitem_date_format,
                    DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS,
                            DateUtils.FORMAT_ABBREV_RELATIVE),
                    new SimpleDateFormat("hh:mma").format(time).toLowerCase());
        }


        /**
         * Matches messages written on the device (Local = 1) with their server copies (Local = 0)
         * in one thread, where the user is both sender and owner. Each server copy takes the local
         * copy's message id, and the local copy is removed.
         */
        public static void markLocalAsSent(Context context, String threadId, String userName) {

            if(threadId == null)
                return;
            if(userName == null){
                // A null userName falls back to the device account. When there is no account, the
                // NullPointerException from account.name is caught, and the method returns without
                // changing anything.
                try{
                    final Account account = AccountHelper.getAccount(context);
                    userName = account.name;
                } catch (NullPointerException e){
                    return;
                }
            }
            // Both lists are ordered by the date string, which sorts chronologically because
            // "yyyy-MM-dd HH:mm:ss" is fixed-width.
            List<Airmail> unsentLocalMail =
                    new Select().from(Airmail.class)
                            .where("ThreadId = ? COLLATE NOCASE", threadId)
                            .and("Sender = ?  COLLATE NOCASE", userName)
                            .and("Owner = ? COLLATE NOCASE", userName)
                            .and("Local = 1")
                            .orderBy("Date ASC")
                            .execute();
            List<Airmail> sentLocalMail =
                    new Select().from(Airmail.class)
                            .where("ThreadId = ? COLLATE NOCASE", threadId)
                            .and("Sender = ?  COLLATE NOCASE", userName)
                            .and("Owner = ? COLLATE NOCASE", userName)
                            .and("Local = 0")
                            .orderBy("Date ASC")
                            .execute();

            // 1. for all messages in the sendable local message table...
            for (final Airmail sentMail : sentLocalMail) {

                // 2. compare with the unsent local message table.
                //    - compare type, message text and photo id
                int idxUnsent = 0;
                // idxUnsent follows the position of unsentMail, so once a match is found, the
                // sublist starting one past it holds the local messages that come after it.
                for (final Airmail unsentMail : unsentLocalMail) {

                    if (unsentMail.type == sentMail.type &&
                        unsentMail.photoId.equals(sentMail.photoId) &&
                        unsentMail.message.equals(sentMail.message)
                       ) {
                        // 3. if they match, update the message id of the sent message with
                        //    the message id of the unsent message.
                        sentMail.messageId = unsentMail.messageId;
                        // The server copy now carries the local message's id, so later lookups by
                        // that id find the server row.
                        sentMail.save();

                        // 4: For any messages following this one (by date),
                        //    increment the timestamp by a second.
                        idxUnsent += 1;
                        // Example: the matched server copy is dated 12:00:05, and two local
                        // messages follow it in the list. They are re-dated 12:00:06 and 12:00:07,
                        // so they sort after the server copy in the original order.
                        String lastSentDateString = sentMail.date;
                        final List<Airmail> mailsAfter = unsentLocalMail.subList(idxUnsent, unsentLocalMail.size());
                        for (final Airmail m : mailsAfter) {
                            try {
                                // A date that fails to parse leaves that message's date unchanged,
                                // and the next message counts up from the last value that did
                                // parse.
                                lastSentDateString = addOneSecond(lastSentDateString);
                                m.date = lastSentDateString;
                                m.save();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // 5: Remove the unsent message from the database.
                        unsentMail.delete();
                        unsentLocalMail.remove(unsentMail);
                        // The break is required: removing from unsentLocalMail while the for-each
                        // loop still runs would make its next step throw
                        // ConcurrentModificationException. It also means each server copy matches
                        // at most one local message.
                        break;
                    }

                    idxUnsent += 1;

                }
            }
        }

        /**
         * Reads the nine strings in the exact order writeToParcel wrote them, then the one-element
         * boolean array. messageId and threadId are not in the Parcel, so they stay null.
         */
        public Airmail(Parcel in) {
            final String[] parts = new String[9];
            in.readStringArray(parts);

            type = Integer.parseInt(parts[0]);
            date = parts[1];
            sender = parts[2];
            message = parts[3];
            subject = parts[4];
            flag = Integer.parseInt(parts[5]);
            imageUrl = parts[6];
            photoId = parts[7];
            owner = parts[8];
            final boolean[] bools = new boolean[1];
            in.readBooleanArray(bools);
            sentFromDevice = bools[0];
        }

        public Airmail() {
            super();
        }

        /**
         * Removes the conversation of the last mail in the list; an empty list does nothing.
         */
        public static void deleteLatest(MailConfig config, List<Airmail> mails) {
            if (mails.size() > 0) {
                final Airmail mail = mails.get(mails.size() - 1);
                deleteConversation(config, mail);
            }
        }

        /**
         * The list must not be empty: get(size - 1) throws on an empty list.
         */
        public static void markLatestSeen(MailConfig config, List<Airmail> mails) {
            final Airmail lastMail = mails.get(mails.size() - 1);
            final List<Airmail> convo;
            // Plain, photo and gift mails mark only their own thread. Friend and comment types
            // mark every row of that table for the owner. Other types match no branch and change
            // nothing.
            if (lastMail.isPlainPhotoOrGift(config)) {
                convo = new Select()
                        .from(Airmail.class)
                        .where("ThreadId = ? COLLATE NOCASE", lastMail.threadId)
                        .and("Owner = ? COLLATE NOCASE", config.accountName)
                        .execute();
            } else if (lastMail.isFriendType(config)) {
                convo = new Select()
                        .from(FriendNotification.class)
                        .where("Owner = ? COLLATE NOCASE", config.accountName)
                        .execute();
            } else if (lastMail.isCommentType(config)) {
                convo = new Select()
                        .from(CommentNotification.class)
                        .where("Owner = ? COLLATE NOCASE", config.accountName)
                        .execute();
            } else {
                convo = null;
            }

            if (convo != null) {
                ActiveAndroid.beginTransaction();
                try {
                    for (final Airmail mail : convo) {
                        // Sets bit 2 and keeps the other bits: flag 1 becomes 3, and 3 stays 3.
                        // All updates commit together in one transaction.
                        mail.flag = mail.flag | 2;
                        mail.save();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
        }

        /**
         * For plain, photo and gift mails, deletes the thread from the Airmail and
         * GiftNotification tables and publishes the mail on store. Friend, comment and system
         * types clear that whole table for the owner without publishing. A null mail or an invite
         * matches nothing.
         */
        public static void deleteConversation(MailConfig config, Airmail mail) {
            if (mail != null) {
                if (mail.isPlainPhotoOrGift(config)) {
                    new Delete().from(Airmail.class)
                            .where("ThreadId = ? COLLATE NOCASE", mail.threadId)
                            .and("Owner = ? COLLATE NOCASE", config.accountName)
                            .execute();
                    new Delete().from(GiftNotification.class)
                            .where("ThreadId = ? COLLATE NOCASE", mail.threadId)
                            .and("Owner = ? COLLATE NOCASE", config.accountName)
                            .execute();
                    store.onNext(mail);
                } else if (mail.isFriendType(config)) {
                    new Delete().from(FriendNotification.class)
                            .where("Owner = ? COLLATE NOCASE", config.accountName)
                            .execute();
                } else if (mail.isCommentType(config)) {
                    new Delete().from(CommentNotification.class)
                            .where("Owner = ? COLLATE NOCASE", config.accountName)
                            .execute();
                } else if (mail.isSystemType(config)) {
                    new Delete().from(SystemNotification.class)
                            .where("Owner = ? COLLATE NOCASE", config.accountName)
                            .execute();
                }

            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The type checks below compare the stored type with one or more codes from config and
         * read no other field.
         */
        public boolean isFriendType(MailConfig config) {
            return this.type == config.friendType;
        }

        public boolean isSystemType(MailConfig config) {
            return this.type == config.systemType;
        }

        public boolean isInviteType(MailConfig config) {
            return this.type == config.inviteType;
        }

        public boolean isCommentType(MailConfig config) {
            return this.type == config.commentType;
        }

        public boolean isGiftType(MailConfig config) {
            return this.type == config.giftType;
        }

        /**
         * Unlike isPlainPhotoOrGift, plain text mails do not count here.
         */
        public boolean isPhotoOrGift(MailConfig config) {
            return (this.type == config.photoType ||
                    this.type == config.photoPrivateType ||
                    this.type == config.giftType);
        }

        public boolean isPlainPhotoOrGift(MailConfig config) {
            return (this.type == config.plainType ||
                    this.type == config.photoPrivateType ||
                    this.type == config.photoType ||
                    this.type == config.giftType);
        }

        /**
         * Checks only bit 1. Example: flag 3 is flagged, but flag 2 (seen only) is not.
         */
        public boolean isFlagged() {
            return (flag & 1) == 1;
        }

        /**
         * The string order here must stay in step with the Parcel constructor, which reads the
         * fields back by position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            final String[] fields = new String[]{Integer.toString(type),
                    date, sender, message, subject, Integer.toString(flag),
                    imageUrl, photoId, owner};
            dest.writeStringArray(fields);
            final boolean[] bools = new boolean[]{this.sentFromDevice};
            dest.writeBooleanArray(bools);
        }

        @Override
        public String toString() {
            return "Airmail{" +
                    "mMessageId='" + messageId + '\'' +
                    ", mDate='" + date + '\'' +
                    ", mSender='" + sender + '\'' +
                    ", mMessageText='" + message + '\'' +
                    ", mThreadId='" + threadId + '\'' +
                    ", mType=" + type +
                    ", mImageUrl='" + imageUrl + '\'' +
                    ", mPhotoId='" + photoId + '\'' +
                    ", mSentFromDevice=" + sentFromDevice +
                    ", mOwner='" + owner + '\'' +
                    ", mFlag=" + flag +
                    ", mSubject='" + subject + '\'' +
                    '}';
        }

        /**
         * "msg" is required. If it is missing, sender, photoId and imageUrl stay null, since they
         * are read after it in the try.
         */
        public Airmail(JSONObject jsonMail, String owner, String messageId, String threadId, int flag) {
            this.threadId = threadId;
            this.messageId = messageId;
            this.flag = flag;
            this.sentFromDevice = false;
            this.owner = owner;

            try {
                this.type = Integer.parseInt(jsonMail.getString("type"));
                this.date = jsonMail.getString("date");

                this.message = jsonMail.getString("msg");

                this.sender = jsonMail.getString("from");
                // photoId defaults to empty, so markLocalAsSent can compare it without a null
                // check for rows built here.
                this.photoId = jsonMail.optString("photoId", "");

                final String imagePath = jsonMail.optString("imagePath", "");
                final String imageFilename = jsonMail.optString("imageFilename", "");
                // A URL is built only when both the path and the filename are present; otherwise
                // the mail has no image.
                if (!imagePath.equals("") && !imageFilename.equals("")) {
                    this.imageUrl = ImageFileUtil.buildImageUrl(imageFilename, imagePath, false);
                } else {
                    this.imageUrl = "";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns one row per thread for the owner, plus the newest system notification. Only rows
         * with a message id are included.
         */
        public static List<Airmail> getInbox(MailConfig config) {

            // With max(Date) in the grouped query, SQLite takes the other listed columns from the
            // row holding each thread's newest date. Columns not listed, such as Owner and
            // PhotoId, stay unset on these objects.
            final List<Airmail> mails =
                    new Select("Id", "ThreadId", "Message", "Flag", "max(Date) as Date", "Type", "Sender")
                            .from(Airmail.class)
                            .where("MessageId IS NOT NULL")
                            .and("Owner = ? COLLATE NOCASE", config.accountName)
                            .groupBy("ThreadId")
                            .orderBy("Date DESC")
                            .execute();

            // if any of the threads have a flagged mail, set the flag appropriately
            for (final Airmail m : mails) {
                if (hasFlaggedMail(config, m)) {
                    // The flag is set only on the in-memory object and is never saved. It marks
                    // the whole thread as flagged for display.
                    m.flag = 1;
                }
            }

            // get the last system mail
            final Airmail sysMail = (Airmail) new Select()
                    .from(SystemNotification.class)
                    .where("Owner = ? COLLATE NOCASE", config.accountName)
                    .orderBy("Date DESC")
                    .executeSingle();

            // add it to the list, flagged if there is a flagged system mail
            if (sysMail != null) {
                if (hasFlaggedMail(config, sysMail)) {
                    sysMail.flag = 1;
                }
                mails.add(sysMail);
            }
            // The list was newest thread first, with the system mail appended last. Reversing it
            // puts the system mail first, then the threads from oldest to newest.
            Collections.reverse(mails);

            return mails;
        }

        /**
         * True when the owner has any row with bit 1 set in the same scope markLatestSeen uses:
         * the thread for plain, photo and gift mails, or the whole table for the other types. Gift
         * mails go through the first branch because isPlainPhotoOrGift includes the gift type.
         * Invites always give false.
         */
        public static boolean hasFlaggedMail(MailConfig config, Airmail mail) {
            final List<? extends Airmail> flaggedMails;
            if (mail.isPlainPhotoOrGift(config)) {
                flaggedMails = new Select()
                        .from(Airmail.class)
                        .where("ThreadId = ? COLLATE NOCASE", mail.threadId)
                        .and("Flag & 1 = 1")
                        .and("Owner = ? COLLATE NOCASE", config.accountName)
                        .execute();
            } else if (mail.isFriendType(config)) {
                flaggedMails = new Select()
                        .from(FriendNotification.class)
                        .where("Flag & 1 = 1")
                        .and("Owner = ? COLLATE NOCASE", config.accountName)
                        .execute();
            } else if (mail.isCommentType(config)) {
                flaggedMails = new Select()
                        .from(CommentNotification.class)
                        .where("Flag & 1 = 1")
                        .and("Owner = ? COLLATE NOCASE", config.accountName)
                        .execute();
            } else if (mail.isGiftType(config)) {
                flaggedMails = new Select()
                        .from(GiftNotification.class)
                        .where("Flag & 1 = 1")
                        .and("Owner = ? COLLATE NOCASE", config.accountName)
                        .execute();
            } else if (mail.isSystemType(config)) {
                flaggedMails = new Select()
                        .from(SystemNotification.class)
                        .where("Flag & 1 = 1")
                        .and("Owner = ? COLLATE NOCASE", config.accountName)
                        .execute();
            } else {
                flaggedMails = null;
            }

            return (flaggedMails != null && flaggedMails.size() > 0);
        }

        /**
         * Collects friend, gift, comment and invite notifications for the owner, leaving out gifts
         * the owner sent. The combined list is newest first.
         */
        public static List<Airmail> getNotifications(MailConfig config) {
            final List<Airmail> mails =
                    new Select().from(FriendNotification.class)
                            .where("Owner = ? COLLATE NOCASE", config.accountName)
                            .orderBy("Date DESC")
                            .execute();
            mails.addAll(
                    new Select().from(GiftNotification.class)
                            .where("Owner = ? COLLATE NOCASE", config.accountName)
                            .and("Sender != ? COLLATE NOCASE", config.accountName)
                            .orderBy("Date DESC")
                            .execute()
            );
            mails.addAll(
                    new Select().from(CommentNotification.class)
                            .where("Owner = ? COLLATE NOCASE", config.accountName)
                            .orderBy("Date DESC")
                            .execute()
            );
            mails.addAll(
                    new Select().from(ChatInviteNotification.class)
                            .where("Owner = ? COLLATE NOCASE", config.accountName)
                            .orderBy("Date DESC")
                            .execute()
            );

            // Each query's own ordering is lost once the lists are joined. Sorting by compareTo
            // (date ascending) and then reversing gives one newest-first list.
            Collections.sort(mails);
            Collections.reverse(mails);

            return mails;
        }

        /**
         * Reads only the Airmail table, so gift notifications stored in their own table are not
         * part of the thread.
         */
        public static List<Airmail> getThreadMails(MailConfig config, String threadId) {

            final List<Airmail> threadmails = new ArrayList<>();
            threadmails.addAll(
                    new Select().from(Airmail.class)
                            .where("ThreadId = ? COLLATE NOCASE", threadId)
                            .and("Owner = ? COLLATE NOCASE", config.accountName)
                            .orderBy("Date ASC")
                            .execute()
            );

            // Sorting again by the date string keeps the same ascending order as the query.
            Collections.sort(threadmails);

            return threadmails;
        }

        /**
            This is more a less a helper to join the messageIds
         @param mails a list of Airmails
         @return a string like "123,456,789"
         */
        public static String joinMessageIds(List<Airmail> mails) {
            String msgIds = "";
            for (Airmail m : mails) {
                if (m.sender.equalsIgnoreCase(m.threadId)) {
                    final String mid = m.messageId;
                    if (mid != null) {
                        if (msgIds.equals("")) {
                            msgIds += mid;
                        } else {
                            msgIds += ("," + mid);
                        }
                    }
                }
            }
            return msgIds;
        }

        /**
         * Same join as joinMessageIds, limited to mails with bit 1 set, so flag 3 counts and flag
         * 2 does not.
         */
        public static String joinFlaggedMessageIds(List<Airmail> mails) {
            String msgIds = "";
            for (Airmail m : mails) {
                if (m.sender.equalsIgnoreCase(m.threadId) && ((m.flag & 1) == 1)) {
                    final String mid = m.messageId;
                    if (mid != null) {
                        if (msgIds.equals("")) {
                            msgIds += mid;
                        } else {
                            msgIds += ("," + mid);
                        }
                    }
                }
            }
            return msgIds;
        }

        /**
         * Calendar carries the added second across minute, hour and day boundaries: 23:59:59
         * becomes 00:00:00 of the next day. A string that does not match the pattern throws
         * ParseException.
         */
        public static String addOneSecond(String dateString) throws ParseException {
            final Date date = dateFormat.parse(dateString);
            final Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.SECOND, 1);
            return dateFormat.format(cal.getTime());
        }

        /**
         * Compares the date strings as text. With the fixed-width pattern, text order matches time
         * order, so sorting puts older mails first.
         */
        public int compareTo(Airmail other){
            return this.date.compareToIgnoreCase(other.date);
        }

        /**
         * Lets Android rebuild an Airmail from a Parcel through the Parcel constructor and create
         * arrays of the right type.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public Airmail createFromParcel(Parcel in) {
                return new Airmail(in);
            }

            @Override
            public Airmail[] newArray(int size) {
                return new Airmail[size];
            }
        };
    }
}
