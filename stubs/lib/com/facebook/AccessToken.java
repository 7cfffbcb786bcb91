/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-core): AccessToken. The current
 * token is kept in the application's preferences, as the SDK does, so a fresh app (each
 * Robolectric test) starts with no cached token unless a run sets one with setCurrentAccessToken.
 * Tokens of the sign-in stand-in read "FBTOKEN." + the Facebook user id (see LoginButton).
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

public final class AccessToken implements Parcelable {
    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";

    private final String token;
    private final String applicationId;
    private final String userId;

    public AccessToken(String accessToken, String applicationId, String userId) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    private static SharedPreferences preferences() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences prefs = preferences();
        if (prefs == null || !prefs.contains("token")) {
            return null;
        }
        return new AccessToken(prefs.getString("token", null), prefs.getString("applicationId", null),
                prefs.getString("userId", null));
    }

    /**
     * No change broadcast is sent here, so token trackers are never told, unlike the SDK, whose
     * setter notifies them.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences prefs = preferences();
        if (prefs == null) {
            return;
        }
        if (accessToken == null) {
            prefs.edit().clear().commit();
        } else {
            prefs.edit().putString("token", accessToken.token).putString("applicationId", accessToken.applicationId)
                    .putString("userId", accessToken.userId).commit();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(applicationId);
        dest.writeString(userId);
    }

    public static final Parcelable.Creator<AccessToken> CREATOR = new Parcelable.Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel in) {
            return new AccessToken(in.readString(), in.readString(), in.readString());
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };
}
