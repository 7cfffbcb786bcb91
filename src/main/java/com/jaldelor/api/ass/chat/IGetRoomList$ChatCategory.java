/*
 * Chat category model whose display name and optional icon come from the groupName in JSON. Its
 * user count is kept as a string that defaults to "0". It stores id, name and userCount in the
 * ChatEntity fields and parcels those three strings. The icon is not parcelled, so iconRes only
 * survives while the object stays in memory.
 */
package com.jaldelor.api.ass.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldelor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class IGetRoomList$ChatCategory extends ChatEntity implements Parcelable {
    /**
     * Optional icon resource
     */
    public int iconRes = 0;

    public IGetRoomList$ChatCategory(JSONObject json) throws JSONException
    {
        id = json.getString("groupName");

        // Matching ignores case. Two ids get new names: static becomes Regional and user becomes
        // User Rooms. Four others keep the id as name but get an icon. Any other id keeps it as
        // name with iconRes 0. For example, "USA" keeps "USA" as its name and gets the usa icon.
        if (id.equalsIgnoreCase("static")) {
            name = "Regional";
            iconRes = R.drawable.ic_location_on_grey600_24dp;
        }
        else if (id.equalsIgnoreCase("user")) {
            name = "User Rooms";
            iconRes = R.drawable.ic_people_grey600_24dp;
        }
        else if (id.equalsIgnoreCase("usa")) {
            name = id;
            iconRes = R.drawable.ic_category_usa;
        }
        else if (id.equalsIgnoreCase("canada")) {
            name = id;
            iconRes = R.drawable.ic_category_canada;
        }
        else if (id.equalsIgnoreCase("world chat")) {
            name = id;
            iconRes = R.drawable.ic_public_grey600_24dp;
        }
        else if (id.equalsIgnoreCase("hot topics")) {
            name = id;
            iconRes = R.drawable.ic_whatshot_grey600_24dp;
        }
        else
            name = id;

        // A missing userCount reads as "0" rather than throwing, unlike groupName.
        userCount = json.optString("userCount", "0");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // iconRes is left out, so a category read from a Parcel has iconRes 0 even for a known id
        // such as static.
        String[] strings = new String[]{id, name, userCount};
        dest.writeStringArray(strings);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public IGetRoomList$ChatCategory createFromParcel(Parcel in) {
            return new IGetRoomList$ChatCategory(in);
        }

        @Override
        public IGetRoomList$ChatCategory[] newArray(int size) {
            return new IGetRoomList$ChatCategory[size];
        }
    };

    public IGetRoomList$ChatCategory(Parcel in) {
        // Three strings read in the order id, name, userCount, matching writeToParcel.
        String[] strings = new String[3];
        in.readStringArray(strings);
        id = strings[0];
        name = strings[1];
        userCount = strings[2];
    }
}
