/*
 * A server system message whose text is a JSON object of per-language strings, together with an
 * id, a type, a code string and a dismissed flag that only dismiss sets. It travels between
 * Android components through a Parcel, written as one array of the four strings followed by a
 * one-element boolean array and read back in the same order.
 */
package com.jaldelor.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessage implements Parcelable {
    
    public String id;
    public String type;
    public String messageJson;
    public String code;
    public boolean dismissed;

    public SystemMessage(String id, String type, String message, String code) {
        this.id = id;
        this.messageJson = message;
        this.type = type;
        this.code = code;
        this.dismissed = false;
    }
    
    /**
     * Returns null when the JSON cannot be parsed or has no non-empty "en" entry. Otherwise it
     * returns the entry for the device language and falls back to English, so language "fr" with
     * no "fr" key returns the "en" text.
     */
    public String getMessage() {
        String message = null;
        try {
            String lang = Locale.getDefault().getLanguage();
            JSONObject object = new JSONObject(messageJson);
            String defMessage = object.optString("en","");
            if( !defMessage.equals(""))
                message =  object.optString(lang, defMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    public boolean isTerminal() {
        // Codes 1010 and 1011 count as terminal, and a null code throws NullPointerException.
        return code.equalsIgnoreCase("1011") || code.equalsIgnoreCase("1010");
    }
    
    public boolean isActive() {
        return (!dismissed);
    }
    
    public void dismiss() {
        dismissed = true;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        
            @Override
            public SystemMessage createFromParcel(Parcel source) {
                return new SystemMessage(source);
            }

            @Override
            public SystemMessage[] newArray(int size) {
                return new SystemMessage[size];
            }
        };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, messageJson, type, code must match the reads in the Parcel constructor, or
        // fields swap on the way back.
        String[]    stringData = new String[] {id, messageJson, type, code};
        dest.writeStringArray(stringData);
        dest.writeBooleanArray(new boolean[] {dismissed});
    }

    public SystemMessage(Parcel parcel) {
        String[]    stringData = new String[4];
        parcel.readStringArray(stringData);
        this.id  = stringData[0];
        this.messageJson = stringData[1];
        this.type = stringData[2];
        this.code = stringData[3];
        boolean[] dismisedData = new boolean[1];
        parcel.readBooleanArray(dismisedData);
        this.dismissed = dismisedData[0];
    }
}
