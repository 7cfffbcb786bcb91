/*
 * Holds one gift from the gift list and moves it between components as a Parcelable. A gift is
 * built either from a JSON object, whose keys map onto string fields with defaults, or from a
 * parcel written by writeToParcel, with both parcel methods using the same nine-string order. The
 * image URL is derived from photoPath and giftId at construction. equals and hashCode use the same
 * nine string fields and ignore details, so gifts differing only in details are equal.
 * GiftDescription holds the structured form of a description when the server sends one as JSON.
 */
package com.jaldelor.api.ass.gift;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldelor.util.ImageFileUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Gift from the IGetGifts service. Every field but details survives parceling; details comes back
 * null.
 */
public class IGetGifts$Gift implements Parcelable
{
  /**
   * Lets Android rebuild gifts from a parcel through the parcel constructor.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
  {
    @Override
    public IGetGifts$Gift createFromParcel(Parcel parcel)
    {
      return new IGetGifts$Gift(parcel);
    }

    @Override
    public IGetGifts$Gift[] newArray(int size)
    {
      return new IGetGifts$Gift[size];
    }
  };

  public String categoryId;
  public String createdDate;
  public String description;
  /**
   * Only set when the description arrives as JSON; it is null for plain-text descriptions.
   */
  public GiftDescription details;
  public String giftId;
  public String name;
  /**
   * Counts are kept as strings and only converted in isUsedUp.
   */
  public String numMax;
  public String numUsed;
  public String photoPath;
  public String url;
  
  public IGetGifts$Gift(String giftId, String createdDate, String numUsed, String numMax, String photoPath, String categoryId, String name, String description, JSONObject detailsJson)
  {
    this.giftId = giftId;
    this.photoPath = photoPath;
    // The URL is computed here from photoPath and giftId; it is not read from the JSON.
    this.url = ImageFileUtil.buildGiftImageUrl(photoPath, giftId);
    this.createdDate = createdDate;
    this.numUsed = numUsed;
    this.numMax = numMax;
    this.categoryId = categoryId;
    this.name = name;
    this.description = description;
    if (detailsJson != null)
      this.details = new GiftDescription(detailsJson);
  }

  public IGetGifts$Gift(JSONObject json) throws JSONException
  {
    // photoPath is the one required key, because without it getString throws and the gift is not
    // built. Missing nUsed, max and categoryID default to "0" and name to an empty string, while
    // giftID and createDate fall back to optString's empty string.
    this(json.optString("giftID"), json.optString("createDate"), json.optString("nUsed", "0"), json.optString("max", "0"), json.getString("photoPath"), json.optString("categoryID", "0"), json.optString("name", ""), "", null);
    try
    {
      // the description is either a JSON object with details or plain text
      this.details = new GiftDescription(new JSONObject(json.getString("description")));
      this.description = this.details.description;
    }
    catch (JSONException e)
    {
      this.description = json.optString("description", "");
      this.details = null;
    }
  }

  public IGetGifts$Gift(Parcel parcel)
  {
    // Must mirror writeToParcel: same nine strings in the same order.
    String[] values = new String[9];
    parcel.readStringArray(values);
    this.giftId = values[0];
    // The URL is restored as written instead of being rebuilt from photoPath and giftId.
    this.url = values[1];
    this.createdDate = values[2];
    this.numUsed = values[3];
    this.photoPath = values[4];
    this.numMax = values[5];
    this.categoryId = values[6];
    this.name = values[7];
    this.description = values[8];
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public boolean equals(Object other)
  {
    if (this == other)
      return true;
    if (!(other instanceof IGetGifts$Gift))
      return false;
    IGetGifts$Gift gift = (IGetGifts$Gift) other;
    if (this.url != null ? !this.url.equals(gift.url) : gift.url != null)
      return false;
    if (!this.giftId.equals(gift.giftId))
      return false;
    if (this.createdDate != null ? !this.createdDate.equals(gift.createdDate) : gift.createdDate != null)
      return false;
    if (this.numUsed != null ? !this.numUsed.equals(gift.numUsed) : gift.numUsed != null)
      return false;
    if (this.numMax != null ? !this.numMax.equals(gift.numMax) : gift.numMax != null)
      return false;
    if (this.photoPath != null ? !this.photoPath.equals(gift.photoPath) : gift.photoPath != null)
      return false;
    if (this.categoryId != null ? !this.categoryId.equals(gift.categoryId) : gift.categoryId != null)
      return false;
    if (this.name != null ? !this.name.equals(gift.name) : gift.name != null)
      return false;
    return this.description != null ? this.description.equals(gift.description) : gift.description == null;
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(new Object[] { this.url, this.giftId, this.createdDate, this.numUsed, this.numMax, this.photoPath, this.categoryId, this.name, this.description });
  }

  public boolean isUsedUp()
  {
    // A gift is used up when no allowance remains: max "10" with used "10" gives 0 and true, while
    // "10" and "3" give 7 and false. A gift parsed with both counts missing gets "0" and "0" and
    // so counts as used up.
    return Integer.valueOf(this.numMax).intValue() - Integer.valueOf(this.numUsed).intValue() <= 0;
  }

  @Override
  public String toString()
  {
    return "Gift{mUrl='" + this.url + '\'' + ", mId='" + this.giftId + '\'' + ", mCreatedDate='" + this.createdDate + '\'' + ", mNumUsed='" + this.numUsed + '\'' + ", mNumMax='" + this.numMax + '\'' + ", mPath='" + this.photoPath + '\'' + ", mCategoryId='" + this.categoryId + '\'' + ", mName='" + this.name + '\'' + ", mDescription='" + this.description + '\'' + '}';
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // The slot order here is what the parcel constructor reads back; reordering either side
    // silently swaps fields.
    String[] values = new String[9];
    values[0] = this.giftId;
    values[1] = this.url;
    values[2] = this.createdDate;
    values[3] = this.numUsed;
    values[4] = this.photoPath;
    values[5] = this.numMax;
    values[6] = this.categoryId;
    values[7] = this.name;
    values[8] = this.description;
    parcel.writeStringArray(values);
  }

  /**
   * As an inner class, each instance needs an enclosing gift.
   */
  public class GiftDescription implements Parcelable
  {
    public String country;
    public String countryId;
    public String description;
    public String goToUrl;
    public String promoId;

    /**
     * The argument order differs from the field declaration order, since promoId comes before
     * goToUrl.
     */
    public GiftDescription(String country, String countryId, String promoId, String goToUrl, String description)
    {
      new Parcelable.Creator<GiftDescription>()
      {
        @Override
        public GiftDescription createFromParcel(Parcel parcel)
        {
          return new GiftDescription(parcel);
        }

        @Override
        public GiftDescription[] newArray(int size)
        {
          return new GiftDescription[size];
        }
      };
      this.country = country;
      this.countryId = countryId;
      this.promoId = promoId;
      this.goToUrl = goToUrl;
      this.description = description;
    }

    public GiftDescription(JSONObject json)
    {
      // country and countryID default to empty strings, and the other keys fall back to
      // optString's empty string as well.
      this(json.optString("country", ""), json.optString("countryID", ""), json.optString("promoID"), json.optString("goToURL"), json.optString("description"));
    }

    public GiftDescription(Parcel parcel)
    {
      new Parcelable.Creator<GiftDescription>()
      {
        @Override
        public GiftDescription createFromParcel(Parcel parcel)
        {
          return new GiftDescription(parcel);
        }

        @Override
        public GiftDescription[] newArray(int size)
        {
          return new GiftDescription[size];
        }
      };
      // Reads in the same order writeToParcel writes: country, countryId, promoId, goToUrl,
      // description.
      this.country = parcel.readString();
      this.countryId = parcel.readString();
      this.promoId = parcel.readString();
      this.goToUrl = parcel.readString();
      this.description = parcel.readString();
    }

    @Override
    public int describeContents()
    {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
      parcel.writeString(this.country);
      parcel.writeString(this.countryId);
      parcel.writeString(this.promoId);
      parcel.writeString(this.goToUrl);
      parcel.writeString(this.description);
    }
  }
}
