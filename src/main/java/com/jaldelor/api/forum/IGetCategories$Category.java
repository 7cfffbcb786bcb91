/*
 * Holds one forum category, built from JSON or from local values and passed between Android
 * components as a Parcelable. Identity rests on categoryId alone: equals and hashCode ignore every
 * other field, so two entries with the same ID but different titles are equal and collapse to one
 * in sets and maps. The icon resource ID never comes from the server; it is set locally and
 * carried through the parcel.
 */
package com.jaldelor.api.forum;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class IGetCategories$Category implements Parcelable
{
	public String		categoryId;
	public String		title;
	public String		description;
	public String		createdDate;
	public int			topicCount;
	/**
	 * -1 when built from JSON or the five-argument constructor; only the icon constructor or
	 * setResourceIconId sets a real value.
	 */
	private int			resourceIconId;

	public IGetCategories$Category(String id, String title, int iconResourceId) {
		// Empty description and date plus "0" give topicCount 0, then the -1 icon set by the
		// delegate is overwritten.
		this(id, title, "", "", "0");
		resourceIconId = iconResourceId;
	}
	
	public void setResourceIconId(int iconResourceId) {
		resourceIconId = iconResourceId;
	}
	
	@Override
	public boolean equals(Object object) {
		if(this == object)
			return true;
		if(!(object instanceof IGetCategories$Category))
			return false;
		
		IGetCategories$Category category = (IGetCategories$Category) object;
		// Two categories whose IDs are both null also count as equal.
		return (null != categoryId ? categoryId.equals(category.categoryId) : null == category.categoryId);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null ID hashes to 0, and equal IDs always give equal hashes.
		return (null != categoryId ? categoryId.hashCode() : 0);
	}

	@SuppressWarnings("boxing")
    @Override
	public String toString()
	{
		return "Category{" +
				"mId='" + categoryId + '\'' +
				", mTitle='" + title + '\'' +
				", mDescription='" + description + '\'' +
				", mCreatedDate='" + createdDate + '\'' +
				", mTopicCount=" + topicCount + 
				", mResourceIconId=" + resourceIconId +
				'}';
	}

	public IGetCategories$Category(String id, String title, String desc, String date, String topicCount) {
		this.categoryId = id;
		this.title = title;
		this.description = desc;
		this.createdDate = date;
		// A missing or non-numeric topicCount makes Integer.valueOf throw NumberFormatException,
		// which is not a JSONException.
		this.topicCount = Integer.valueOf(topicCount);
		this.resourceIconId = -1;
	}
	
	/**
	 * optString turns missing keys into empty strings instead of throwing; note the JSON keys are
	 * categoryID, name and createDate.
	 */
	public IGetCategories$Category(JSONObject jo) {
		this(jo.optString("categoryID"), 
				jo.optString("name"),
				jo.optString("description"),
				jo.optString("createDate"),
				jo.optString("topicCount"));
	}

	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The write order must match the Parcel constructor's read order field for field, or values
	 * land in the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(categoryId);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(createdDate);
		dest.writeInt(topicCount);
		dest.writeInt(resourceIconId);
	}

	/**
	 * Android finds this field by its name CREATOR to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<IGetCategories$Category> CREATOR = new Parcelable.Creator<IGetCategories$Category>() {
		public IGetCategories$Category createFromParcel(final Parcel in) {
			return new IGetCategories$Category(in);
		}

		public IGetCategories$Category[] newArray(final int size) {
			return new IGetCategories$Category[size];
		}
	};

	/**
	 * Reads the fields in the same order writeToParcel wrote them, including resourceIconId.
	 */
	protected IGetCategories$Category(final Parcel in) {
		this.categoryId = in.readString();
		this.title = in.readString();
		this.description = in.readString();
		this.createdDate = in.readString();
		this.topicCount = in.readInt();
		this.resourceIconId = in.readInt();
	}
	
	public int getResourceIconId() {
		return resourceIconId;
	}
}
