/*
 * Models a user's album entries as Photo objects, with every field kept as a string. A Photo comes
 * from three places: one JSON entry's "data" object through parseArray, the shorter profile-photo
 * constructor, or a Parcel. Both JSON paths go through the eight-argument constructor, which also
 * builds url from file and path. writeToParcel and the Parcel constructor share one nine-string
 * layout, so a Photo can travel as an Intent extra.
 */
package com.jaldelor.api.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldelor.util.ImageFileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The photo entries of /IGetUserPhotos and of a profile's album. */
public class IGetUserPhotos {

public static class Photo implements Parcelable {
	public String id;
	public String createdDate;
	public String url;
	public String numViews;
	public String app;
	public String file;
	public String path;
	public String username;
	/** 5 = deleted 6 = profile photo */
	public String status;
	
	/**
	 * Parses the string on every call, so a status that is not a whole number throws
	 * NumberFormatException.
	 */
	public int getStatus() {
		return Integer.parseInt(this.status);
	}
	
	public void setStatus(int status){
		this.status = String.valueOf(status);
	}

	public Photo(String id, String createdDate, String numViews,
			String file, String path, String app, String username, String status) {
		this.id = id;
		this.file = file;
		this.path = path;
		// url is fixed here, and later changes to file or path do not update it.
		this.url = ImageFileUtil.buildImageUrl(file, path, false);
		this.createdDate =  createdDate;
		this.numViews = numViews;
		this.app = app;
		this.username = username;
		this.status = status;
	}
	
	/** construct as profile photo */
	public Photo(String id, String file, String path, String username) {
		this(id, "", "0", file, path, PhotoDetailsApi.airdateKey, username,
				 String.valueOf(PhotoStatus.PROFILE_PUBLIC.getCode()));
	}
	
	public Photo( Parcel in ) {	
		// The slots follow the order writeToParcel uses, so a new field must go into both arrays
		// and the size must grow. url is restored as written, not rebuilt.
		String[] args = new String[9];
		in.readStringArray(args);
		this.id = args[0];
		this.url = args[1];
		this.createdDate = args[2];
		this.numViews = args[3];
		this.file = args[4];
		this.path = args[5];
		this.app = args[6];
		this.username = args[7];
		this.status = args[8];
	}
	
	/** populate this from json */
	public Photo(JSONObject obj) throws JSONException{
		this(obj.getString("photoID"),
				obj.getString("created"),
				obj.getString("views"),
				obj.getString("fileName"),
				obj.getString("filePath"),
				obj.getString("app"),
				obj.getString("userName"),
				obj.getString("status"));
		
	}
	
	/** convert response to a collection of Photo objects. Values stored as strings */
	public static Photo[] parseArray(JSONArray array) {
		// An entry missing "data" or any of its eight keys is logged and skipped. Three entries
		// with one bad entry give two photos.
		ArrayList<Photo> list = new ArrayList<Photo>();
		for(int i = 0; i < array.length(); i++) {
			try {
				JSONObject obj = array.getJSONObject(i);
				list.add(new Photo(obj.getJSONObject("data")));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Photo[] photos = new Photo[list.size()];
		list.toArray(photos);
		return photos;
	}
	
	public boolean isAppPhoto() {
		return this.app.equalsIgnoreCase(PhotoDetailsApi.privateKey);
	}

	@Override
	public String toString() {
		return "Photo{" +
				"mUrl='" + url + '\'' +
				", mId='" + id + '\'' +
				", mCreatedDate='" + createdDate + '\'' +
				", mNumViews='" + numViews + '\'' +
				", mApp='" + app + '\'' +
				", mFile='" + file + '\'' +
				", mPath='" + path + '\'' +
				", mUsername='" + username + '\'' +
				", mStatus='" + status + '\'' +				
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		String[] args = new String[] {
			this.id,
			this.url,
			this.createdDate,
			this.numViews,
			this.file,
			this.path,
			this.app,
			this.username,
			this.status
		};
		dest.writeStringArray(args);
	}
	
	/**
	 * Rebuilds a Photo through the Parcel constructor when a Photo extra is unparcelled.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Photo createFromParcel(Parcel in) {
			return new Photo(in);
		}
	
		@Override
		public Photo[] newArray(int size) {
			return new Photo[size];
		}
	};



}
}
