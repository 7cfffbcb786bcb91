/*
 * Fetches one user's profile from the "/IGetProfileEx" service and turns the JSON reply into a
 * parcelable Profile. ProfileUrl builds the query, and ProfileRequest runs the base response
 * parse. It then hands the result to ProfileResponse.parse, which builds a Profile from the "data"
 * and "subscriptions" objects. Profile reads each JSON field under a key taken from the
 * ProfileLabels singleton and stores it in maps keyed by the matching PF_ string resource id.
 * Profile, Field, EnumField and Comment each write to a Parcel and read back in the same fixed
 * order. A single static Profile slot is shared by every caller through getCurrentProfile and
 * setCurrentProfile.
 */
package com.jaldelor.api.account;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jaldelor.R;
import com.jaldelor.api.account.IGetUserPhotos.Photo;
import com.jaldelor.api.request.ServiceRequest;
import com.jaldelor.api.request.call.ServiceCall;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.api.response.BaseResponse;
import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.jaldelor.util.ImageFileUtil;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGetProfileEx {
	
	/**
	 * Shared by all callers for the whole process; nothing in this class fills it after a request,
	 * so it only changes through setCurrentProfile.
	 */
	private static Profile currentProfile;
	
	public static Profile getCurrentProfile() {
		return currentProfile;
	}
	
	public static void setCurrentProfile(Profile profile) {
		currentProfile = profile;
	}
	
	/**
	 * Used only by getGender and getSeekingText, to log when the field they need is absent.
	 */
	private static final Logger      logger = LoggerFactory.getLogger(IGetProfileEx.class.getSimpleName());
    
    /**
     * Tests a label resource id against 17 fixed ids. The two spellings of marital status, body
     * type, drinking and smoking are separate resource ids, so both are listed.
     */
    public static boolean isEnumLabel(int id) {
        return (id == R.string.label_PF_education || id == R.string.label_PF_ethnicity ||
                id == R.string.label_PF_height || id == R.string.label_PF_job ||
                id == R.string.label_PF_politics || id == R.string.label_PF_religion ||
                id == R.string.label_PF_salary || id == R.string.label_PF_maritalstatus ||
                id == R.string.label_PF_maritalStatus || id == R.string.label_PF_bodyType ||
                id == R.string.label_PF_bodytype || id == R.string.label_PF_drinkinghabits ||
                id == R.string.label_PF_drinkingHabits || id == R.string.label_PF_smokinghabits ||
                id == R.string.label_PF_smokingHabits || id == R.string.label_PF_seeking ||
                id == R.string.label_PF_sex);
    }
	
	/**
	 * Every parameter except targetUserName is fixed; misc=PROFILE_COVER names the key that the
	 * Profile constructor later reads from misc.data to find the cover photo.
	 */
	public static class ProfileUrl extends ServiceCall {
		public ProfileUrl(final String targetUserName) {
			uriBuilder.appendQueryParameter("targetUserName", targetUserName);
			uriBuilder.appendQueryParameter("privacy", "1");
			uriBuilder.appendQueryParameter("count", "1");
			uriBuilder.appendQueryParameter("misc", "PROFILE_COVER");
			uriBuilder.appendQueryParameter("comment", "3");
			uriBuilder.appendQueryParameter("album", "5");
			uriBuilder.appendQueryParameter("type", "view_details");
			
		}
		
		@Override
		protected String getPath() {
			return "/IGetProfileEx";
		}
	}
	
	public static class ProfileResponse extends BaseResponse {
		public Profile profile;
		
		/**
		 * The result has a non-null profile only when the base response succeeded and parsing
		 * finished. A failed base response comes back with profile null. A missing "data" or
		 * "subscriptions" object, or any JSONException raised in the Profile constructor, gives a
		 * fresh response with success false. Callers must check success before reading profile.
		 */
		public static ProfileResponse parse(final ProfileLabels labels, final String userName, final BaseResponse response) {
			ProfileResponse ret = new ProfileResponse(response);
			
			try {
				if(!ret.success) {
					// the response was not successful and then response 'data' if it were available
					// would have been a default value. In this case we will bail out.
					return ret;
				}
				
				final JSONObject data = ret.json.getJSONObject("data");
				final JSONObject subscriptions = ret.json.getJSONObject("subscriptions");	
				ret.profile = new Profile(labels, userName, data, subscriptions);
				ret.success = true;
			} catch (JSONException e) {
				e.printStackTrace();
				// cancel successful return since we could not parse
				ret = new ProfileResponse();
				ret.success = false;
			}
			
			return ret;
		}

		public ProfileResponse(BaseResponse response) {
		    super(response);
		}

		public ProfileResponse() {
		    super();
		}
	}
	
	public static class ProfileRequest extends ServiceRequest {

		private String userName;
		private ProfileLabels labels;
		
		/**
		 * userName and labels are kept only so parseNetworkResponse can pass them to
		 * ProfileResponse.parse.
		 */
		public ProfileRequest(final ProfileUrl requestUrl, final String userName, ProfileLabels labels, ResultCallback<ProfileResponse> listener, ErrorCallback errorCallback) {
			super(requestUrl, listener, errorCallback);
			this.userName = userName;
			this.labels = labels;
		}

		/**
		 * Volley calls this off the main thread, so the Profile is fully built before the result
		 * callback runs.
		 */
		@Override
		protected Response<ProfileResponse> parseNetworkResponse(NetworkResponse response) {
			final Response<BaseResponse> parsed = super.parseNetworkResponse(response);
			final BaseResponse baseResponse = parsed.result;
			final ProfileResponse parsedResponse = ProfileResponse.parse(labels, userName, baseResponse);
			
			// The outcome is always wrapped with Response.success, so a JSON parse failure reaches
			// the result callback as success == false rather than reaching the error callback.
			return Response.success(parsedResponse, HttpHeaderParser.parseCacheHeaders(response));
		}
	}
	
	
	/**
	 * A Profile is built either from JSON, through the labels constructor, or from a Parcel. In
	 * both cases fields and enumFields are keyed by PF_ string resource ids, while the JSON keys
	 * are those same resources resolved to strings through ProfileLabels.
	 */
	public static class Profile implements Parcelable {
		
		public String getUserName() {
			// Holds the user name that ProfileRequest passed in; the constructor stores it as
			// userId.
			return userId;
		}
		
		public Profile(ProfileLabels labels, String userId, 
		               final JSONObject data, final JSONObject subscriptions) throws JSONException {
	        this.userId = userId;
	        fields = new HashMap<Integer, Field>();
	        enumFields = new HashMap<Integer, EnumField>();
	        
	        // One try block covers every step. A JSONException partway through reaches the caller,
	        // which reports the parse as failed; a NumberFormatException leaves every later field
	        // at its default (null arrays, null strings, false flags).
	        try {
	            // get, not opt: a reply with no "vip" key throws JSONException and fails the whole
	            // parse. A "vip" value that is not an object leaves vipAccess false.
	            Object vipObject = subscriptions.get("vip"); 
	            if(vipObject instanceof JSONObject) {
	                JSONObject vip = (JSONObject)vipObject;
	                vipAccess = vip.optBoolean("access");
	            }
	
	            // Only the exact text "1" sets a flag. optString turns a number 1 into "1", so
	            // that counts too, but a value of "true" or 2 leaves the flag false.
	            blocked = data.optString("block", "0").equals("1");
	            friend = data.optString("friend", "0").equals("1");
	            mutual = data.optString("mutual", "0").equals("1");
	            pending = data.optString("pending", "0").equals("1");
	
	            // This object is required; if it is missing, getJSONObject throws and the parse
	            // fails.
	            JSONObject profileImageInfo = data.getJSONObject("profileImageInfo");
	            String photoFolder = profileImageInfo.optString("filePath", "airgnophoto");
	            String photoFile = profileImageInfo.optString("filename", "airgnophoto0");
	            profilePhoto = new Photo(profileImageInfo.optString("photoID"), photoFile, photoFolder, userId);
	          
	            JSONObject misc = data.optJSONObject("misc");
	            String coverPhotoFileName = "cover_default";
	            String coverPhotoFolderPath = "coverPhotos";
	            if(misc != null) {
	            JSONObject photoCover = misc.optJSONObject("data");
	            // When "misc" has no "data", the default cover is kept. getString throws if
	            // PROFILE_COVER is absent, which stops the rest of the parse.
	            String coverImageJson = photoCover == null ? "" : photoCover.getString("PROFILE_COVER");
	            // The PROFILE_COVER value is itself JSON text that is parsed again. Malformed text
	            // throws JSONException and fails the parse.
	            if(coverImageJson != null && !TextUtils.isEmpty(coverImageJson)) {
	                JSONObject coverPhotoJson = new JSONObject(coverImageJson);
	                // The cover JSON uses "fileName" while profileImageInfo uses "filename"; each
	                // key must stay as written to match its reply.
	                coverPhotoFolderPath = coverPhotoJson.optString("filePath", "coverPhotos");
	                coverPhotoFileName = coverPhotoJson.optString("fileName", "cover_default"); 
	            }
	          }
	          // Runs whether or not misc was present, so every profile that gets this far has a
	          // cover URL, built from the defaults when nothing else was found.
	          coverPhotoUrl = ImageFileUtil.buildImageUrl(coverPhotoFileName, coverPhotoFolderPath, false);
	
	          
	          JSONArray albumJsonArray = data.optJSONArray("album");
	          // A missing "album" gives an empty array, so getAlbum returns non-null once parsing
	          // reaches this point.
	          album = albumJsonArray == null ? new Photo[0] : Photo.parseArray(albumJsonArray);
	            
	          JSONArray commentsJsonArray = data.optJSONArray("comments");
	          // parseComments calls length() on the array with no null check, so a response
	          // without "comments" gets an empty array here instead.
	          comments = commentsJsonArray == null ? new Comment[0] : Comment.parseComments(commentsJsonArray);
	          // Taken from the server as given. It can differ from comments.length, because
	          // parseComments skips incomplete entries.
	          commentCount = data.optInt("commentCount", 0);
	          
	          JSONObject profile = data.optJSONObject("profile");
	          
              // With no "profile" object, both field maps stay empty and age and online stay null.
              // getDetailEnumFields and getTextFields then return lists of nulls, and getGender
              // and getSeekingText fall back to "".
              if (profile == null) {
	              profileHidden = true;
	          }
              else {
	
	              // When "profile" is present, its inner "data" object is required; if it is
	              // missing, the parse fails.
	              JSONObject innerData = profile.getJSONObject("data");
	
	              // Each call reads innerData under the label string, for example
	              // labels.bodyTypeLabel, which is R.string.PF_bodyType resolved. It stores the
	              // raw value under the PF_bodyType id, with label_PF_bodyType for display and
	              // PF_bodyType as the options array.
	              loadEnumField(labels.bodyTypeLabel, innerData, R.string.PF_bodyType,
	                      R.string.label_PF_bodyType, R.array.PF_bodyType);
	              loadEnumField(labels.drinkingHabitsLabel, innerData, R.string.PF_drinkinghabits,
	                      R.string.label_PF_drinkinghabits, R.array.PF_drinkinghabits);
	              loadEnumField(labels.educationLabel, innerData, R.string.PF_education,
	                      R.string.label_PF_education, R.array.PF_education);
	              loadEnumField(labels.ethnicityLabel, innerData, R.string.PF_ethnicity,
	                      R.string.label_PF_ethnicity, R.array.PF_ethnicity);
	              loadEnumField(labels.heightLabel, innerData, R.string.PF_height,
	                      R.string.label_PF_height, R.array.PF_height);
	              loadEnumField(labels.jobLabel, innerData, R.string.PF_job,
	                      R.string.label_PF_job, R.array.PF_job);
	              loadEnumField(labels.maritalStatusLabel, innerData, R.string.PF_maritalstatus,
	                      R.string.label_PF_maritalstatus, R.array.PF_maritalstatus);
	              loadEnumField(labels.politicsLabel, innerData, R.string.PF_politics,
	                      R.string.label_PF_politics, R.array.PF_politics);
	              loadEnumField(labels.religionLabel, innerData, R.string.PF_religion,
	                      R.string.label_PF_religion, R.array.PF_religion);
	              loadEnumField(labels.salaryLabel, innerData, R.string.PF_salary,
	                      R.string.label_PF_salary, R.array.PF_salary);
	              loadEnumField(labels.smokingHabitsLabel, innerData, R.string.PF_smokinghabits,
	                      R.string.label_PF_smokinghabits, R.array.PF_smokinghabits);
	              loadEnumField(labels.seekingLabel, innerData, R.string.PF_seeking,
	                      R.string.label_PF_seeking, R.array.PF_seeking);
	              loadEnumField(labels.sexLabel, innerData, R.string.PF_sex,
	                      R.string.label_PF_sex, R.array.PF_sex);
	              // Language uses R.array.language for its options, and its stored value is a
	              // language id rather than an option index; see EnumField.getDisplayValue.
	              loadEnumField(labels.languageLabel, innerData, R.string.PF_language,
	                      R.string.label_PF_language, R.array.language);
	
	
	              loadField(labels.aboutMeLabel, innerData, R.string.PF_aboutMe,
	                      R.string.label_PF_aboutMe);
	              loadField(labels.statusLabel, innerData, R.string.PF_status,
	                      R.string.label_PF_status);
	              loadField(labels.userInterestsLabel, innerData, R.string.PF_userinterests,
	                      R.string.label_PF_userinterests);
	              loadField(labels.cityLabel, innerData, R.string.PF_city,
	                      R.string.label_PF_city);
	              loadField(labels.regionLabel, innerData, R.string.PF_region,
	                      R.string.label_PF_region);
	              loadField(labels.countryLabel, innerData, R.string.PF_country,
	                      R.string.label_PF_country);
	
	              // "DPF_age" is a literal key, not taken from ProfileLabels. A missing age
	              // defaults to "-1", which fails the range check and becomes notSetLabel. "34"
	              // stays "34", and "" stays "".
	              age = pickValidNumber(innerData.optString("DPF_age", "-1"), labels.notSetLabel);
	
	              // Read from the outer data object, but only for visible profiles; hidden
	              // profiles keep online null.
	              online = data.optString("online", "");
	
	              innerData.optString("PF_birthday");
          }
	        } catch (JSONException e) {
	            e.printStackTrace();
	            // Rethrown so that ProfileResponse.parse reports the whole parse as failed.
	            throw e;
	        } catch (NumberFormatException e) {
	            e.printStackTrace();
	        }
		}

		// returns the input if it is a number in [0, 255), "" if it is empty, otherwise the not-set label
	    public static String pickValidNumber(String in, String labelNotSet) {
	        // Traces: null or "  " gives "". "254" gives "254". "255" or "-1" fails the range and
	        // gives labelNotSet. " 34" passes the emptiness check but makes parseInt throw, so it
	        // also gives labelNotSet.
	        String valid = labelNotSet;
	        try {
	            if (in == null || in.trim().isEmpty()) {
	                valid = "";
	            } else if (Integer.parseInt(in) >= 0 && Integer.parseInt(in) < 255) {
	                valid = in;
	            }

	        } catch (NumberFormatException e) {
	            e.printStackTrace();
	        }
	        return valid;
	    }

	    public String getGender(Context context) {
	    	try {
	    		// The catch covers both a missing PF_sex entry and a null value inside the field,
	    		// since getDisplayValue dereferences value.
	    		return enumFields.get(R.string.PF_sex).getDisplayValue(context);
	    	}
	    	catch(NullPointerException ex) {
	    		logger.warn("no field PF_sex in %s", enumFields);
	    		return "";
	    	}
	    }
	    
	    public String getSeekingText(Context context) {
	    	try {
	    		return enumFields.get(R.string.PF_seeking).getDisplayValue(context);
	    	}
	    	catch(NullPointerException ex) {
	    		logger.warn("no field PF_seeking in %s", enumFields);
	    		return "";
	    	}
	    }
	    
	    public String getHeight(Context context) {
	    	// Only a missing field gives ""; a present field must have a non-null value, because
	    	// getDisplayValue calls equals on it.
	    	final EnumField field = enumFields.get(R.string.PF_height);
	    	return field == null ? "" : field.getDisplayValue(context);
	    }

	    public String getEducation(Context context) {
	    	final EnumField field = enumFields.get(R.string.PF_education);
	    	return field == null ? "" : field.getDisplayValue(context);
	    }

	    /**
	     * The add order is the display order of the 14 fields. An entry is null wherever that enum
	     * field was never loaded, for example on a hidden profile.
	     */
	    public ArrayList<EnumField> getDetailEnumFields() {
	        
	        //this has no desirable fields from text fields
	        ArrayList<EnumField> fields = new ArrayList<EnumField>();
	        fields.add(enumFields.get(R.string.PF_sex));
	        fields.add(enumFields.get(R.string.PF_language));
	        fields.add(enumFields.get(R.string.PF_ethnicity));
	        fields.add(enumFields.get(R.string.PF_seeking));
	        fields.add(enumFields.get(R.string.PF_maritalstatus));
	        fields.add(enumFields.get(R.string.PF_height));
	        fields.add(enumFields.get(R.string.PF_education));
	        fields.add(enumFields.get(R.string.PF_bodyType));
	        fields.add(enumFields.get(R.string.PF_smokinghabits));
	        fields.add(enumFields.get(R.string.PF_drinkinghabits));
	        fields.add(enumFields.get(R.string.PF_job));
	        fields.add(enumFields.get(R.string.PF_salary));
	        fields.add(enumFields.get(R.string.PF_religion));
	        fields.add(enumFields.get(R.string.PF_politics));
	        
	        return fields;
	    }

	    public ArrayList<EnumField> getSummaryEnumFields() {
	        // if you change any fields in this method, please do sync with getDetailEnumFields
	        ArrayList<EnumField> fields = new ArrayList<EnumField>();
	        fields.add(enumFields.get(R.string.PF_sex));
	        fields.add(enumFields.get(R.string.PF_language));
	        fields.add(enumFields.get(R.string.PF_ethnicity));
	        fields.add(enumFields.get(R.string.PF_seeking));
	        fields.add(enumFields.get(R.string.PF_maritalstatus));
	        fields.add(enumFields.get(R.string.PF_height));
	        fields.add(enumFields.get(R.string.PF_education));
	        fields.add(enumFields.get(R.string.PF_bodyType));
	        fields.add(enumFields.get(R.string.PF_smokinghabits));
	        fields.add(enumFields.get(R.string.PF_drinkinghabits));
	        fields.add(enumFields.get(R.string.PF_job));
	        fields.add(enumFields.get(R.string.PF_salary));
	        fields.add(enumFields.get(R.string.PF_religion));
	        fields.add(enumFields.get(R.string.PF_politics));
	        
	        return fields;
	    }
	    
	    /**
	     * Gives only about-me and interests; status, city and country are reached through
	     * getStatus and getLocation. Entries are null when the fields were not loaded.
	     */
	    public ArrayList<Field> getTextFields() {
	        ArrayList<Field> fields = new ArrayList<Field>();
	        
	        fields.add(this.fields.get(R.string.PF_aboutMe));
	        fields.add(this.fields.get(R.string.PF_userinterests));
	        return fields;
	    }
	    
	    public ArrayList<Field> getTextFieldsWithRegion() {
	        ArrayList<Field> fields = new ArrayList<Field>();
	        
	        fields.add(this.fields.get(R.string.PF_aboutMe));
	        fields.add(this.fields.get(R.string.PF_userinterests));
	        fields.add(this.fields.get(R.string.PF_region));
	        return fields;
	    }
	    
	    /**
	     * Builds "city, region, country" and leaves out empty parts. For example, an empty region
	     * with city "Paris" and country "France" gives "Paris, France". A missing country leaves
	     * no trailing separator.
	     */
	    public String getLocation() {
	        // The result is built from right to left. region accumulates the text, starting from
	        // the country, and state holds each part in turn as region and then city are put in
	        // front. For example, city "Lyon" with empty region and country gives just "Lyon".
	        String region = getFieldValue(R.string.PF_country);
	        String state = getFieldValue(R.string.PF_region);
	        if (!state.equalsIgnoreCase(""))
	            region = region.equals("") ? state : state + ", " + region;
	        state = getFieldValue(R.string.PF_city);
	        if (!state.equalsIgnoreCase(""))
	            region = region.equals("") ? state : state + ", " + region;
	        
	        return region;
	    }

	    public String getStatus() {
	        return getFieldValue(R.string.PF_status);
	    }
	    
	    public String getAge() {
	        return age;
	    }
	    
	    public String getCoverPhotoUrl() {
	    	return coverPhotoUrl;
	    }

	    /**
	     * The JSON key is the resolved label string, and a missing key stores "". That keeps
	     * values loaded from JSON non-null for getFieldValue and getLocation.
	     */
	    private void loadField(String fieldLabel, JSONObject data, int key, int label) {
	        Field f = new Field(key, fieldLabel, label, readString(data, fieldLabel));
	        fields.put(key, f);
	    }

	    private String readString(JSONObject data, String key) {
	        return data.optString(key, "");
	    }

	    /**
	     * Keeps the raw reply string. It becomes an option index or language id only when
	     * getDisplayValue or getValueIndex reads it.
	     */
	    private void loadEnumField(String fieldLabel, JSONObject innerData, int key, int label, int array) {
	        EnumField f = new EnumField(key, fieldLabel, label, array,
	                readString(innerData, fieldLabel));

	        enumFields.put(key, f);
	    }

		/**
		 * @return the vipAccess
		 */
		public boolean isVip() {
			return vipAccess;
		}

		/**
		 * @return the comments
		 */
		public Comment[] getComments() {
			return comments;
		}

		public int getCommentCount() {
			return commentCount;
		}
		
		/**
		 * @return the profilePhoto
		 */
		public Photo getProfilePhoto() {
			return profilePhoto;
		}

		/**
		 * @return the album
		 */
		public Photo[] getAlbum() {
			return album;
		}
		
		/**
		 * @return the blocked
		 */
		public boolean isBlocked() {
			return blocked;
		}

		/**
		 * @param blocked the blocked to set
		 */
		public void setBlocked(boolean blocked) {
			// Changes only this in-memory copy; nothing here sends the change to the server.
			this.blocked = blocked;
		}
		
		public boolean isFriend() {
			return friend;
		}
		
		public boolean isMutual() {
			return mutual;
		}

		/** A friend request to this user is waiting (the "pending" flag). */
		public boolean isFriendRequestSent() {
			return pending;
		}

		public boolean isPrivate() {
			return profileHidden;
		}
		
		/**
		 * Puts each field under its id, replacing any field already stored under that id. When the
		 * list repeats an id, the later entry wins.
		 */
		public void addFields(ArrayList<Field> moreFields) {
	        for (Field f : moreFields)
	            fields.put(f.id, f);
		}
		
		public void addEnumFields(ArrayList<EnumField> moreFields) {
	        for (EnumField f : moreFields)
	        	enumFields.put(f.id, f);
		}
		
/////////////////
// STATIC SWITCHES
/////////////////
	    public static int getLanguageIndex(Context context, int languageId) {
	        // Searches R.array.languageIds for the id and returns its position. An unknown id
	        // returns 0, the first entry. For example, with ids {5, 9, 12}, id 9 gives 1 and id 7
	        // gives 0.
	        int[] languages = context.getResources().getIntArray(R.array.languageIds);
	        for(int i = 0; i<languages.length; ++i) {
	            if(languages[i] == languageId)
	                return i;
	        }
	        return 0;
	    }

	    /**
	     * The reverse of getLanguageIndex. An index outside the array throws
	     * ArrayIndexOutOfBoundsException.
	     */
	    public static int getLanguageId(Context context, int languageIdx) {
	        int[] languages = context.getResources().getIntArray(R.array.languageIds);
	        return languages[languageIdx];
	    }
	    
/////////////////
// PARCELABLE
/////////////////
	    		private HashMap<Integer, Field> fields;
	    /**
	     * Both maps are created first in each constructor, before anything can throw.
	     * writeToParcel iterates them, so they must never be null.
	     */
	    private HashMap<Integer, EnumField> enumFields;
	    private int commentCount = 0;
	    private Photo profilePhoto;
	    private Photo[] album;
	    private Comment[] comments;
	    private boolean blocked, friend, mutual, profileHidden, vipAccess, pending;
	    /**
	     * online and age remain null for hidden profiles, and all four strings are written to the
	     * Parcel even when null.
	     */
	    private String userId, coverPhotoUrl, online, age;
	    
		@Override
		public int describeContents() {
			return 0;
		}
	    
	    public void setAlbum(Photo[] album) {
	    	this.album = album;
	    }
	    
	    public void setAge(String age) {
	    	this.age = age;
	    }
	    
	    public void setComments(Comment[] comments) {
	    	this.comments = comments;
	    }
	    
	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        // The order of these writes is the parcel format. Profile(Parcel) reads 4 strings, 6
	        // booleans, the photo, album, comments, count, fields and enum fields in this exact
	        // order. Adding a value means adding it at the same position in both methods.
	        dest.writeStringArray(new String[] { 
	            this.userId,
	            coverPhotoUrl,
	            online,
	            age
	            });
	        // The array positions are fixed: Profile(Parcel) assigns booleans[0] to blocked
	        // through booleans[5] to pending.
	        dest.writeBooleanArray(new boolean[] { blocked, friend, mutual, profileHidden, vipAccess, pending });
	        dest.writeParcelable(profilePhoto, flags);
	        ArrayList<Photo> photos = new ArrayList<Photo>();
	        // A null album, as on a Profile whose constructor stopped early on a JSON error, is
	        // written as an empty list.
	        if (album != null)
	            Collections.addAll(photos, album);
	        dest.writeTypedList(photos);
	        
	        ArrayList<Comment> comments = new ArrayList<Comment>();
	        // The same holds for comments: a null array is written as an empty list.
	        if (this.comments != null)
	            Collections.addAll(comments, this.comments);
	        dest.writeTypedList(comments);
	        
	        dest.writeIntArray(new int[] { commentCount });
	        
	        List<Field> fieldList = new ArrayList<Field>();
	        // HashMap order is unspecified, but the reader rebuilds each map by Field.id, so the
	        // order in which fields are written does not matter.
	        for(int id : fields.keySet()) {
	            fieldList.add(fields.get(id));
	        }
	        dest.writeTypedList(fieldList);
	        
	        List<EnumField> enumFieldList = new ArrayList<EnumField>();
	        for(int id : enumFields.keySet()) {
	        	enumFieldList.add(enumFields.get(id));
	        }
	        dest.writeTypedList(enumFieldList);
	    }
	    
	    protected String getFieldValue(int id)
	    {
	        // Returns "" for an absent field. A field stored with a null value, for example
	        // through addFields, returns null.
	        Field field = fields.get(id);
	        if (field == null)
	            return "";
	        return field.value;
	    }
	    
	    public Profile( Parcel src) {
	        // unmarshall with the same order of writeToParcel
	        String[] strings = new String[4];
	        // Parcel.readStringArray needs an array of exactly the written length, so the 4 here,
	        // the 6 below and the int[1] must match the writer.
	        src.readStringArray(strings);
	        userId = strings[0];
	        coverPhotoUrl = strings[1];
	        online = strings[2];
	        age = strings[3];
	        
	        boolean[] booleans = new boolean[6];
	        src.readBooleanArray(booleans);
	        blocked = booleans[0];
	        friend = booleans[1];
	        mutual = booleans[2];
	        profileHidden = booleans[3];
	        vipAccess = booleans[4];
	        pending = booleans[5];
	        profilePhoto = src.readParcelable(Photo.class.getClassLoader());
	        
	        List<Photo> photos = new ArrayList<Photo>();
	        src.readTypedList(photos, Photo.CREATOR);
	        // After unparceling, album and comments are always non-null arrays, possibly empty,
	        // since null was written as an empty list.
	        album = new Photo[photos.size()];
	        photos.toArray(album);
	        
	        List<Comment> comments = new ArrayList<Comment>();
	        src.readTypedList(comments, Comment.CREATOR);
	        this.comments = new Comment[comments.size()];
	        comments.toArray(this.comments);
	        
	        int[] ints = new int[1];
	        src.readIntArray(ints);
	        commentCount = ints[0];
	        
	        List<Field> fields = new ArrayList<Field>();
	        // Read back as plain Field objects through Field.CREATOR, so only enum fields keep
	        // their optionsResId.
	        src.readTypedList(fields, Field.CREATOR);
	        this.fields = new HashMap<Integer, Field>();
	        for(Field item : fields) {
	        	this.fields.put(item.id, item);
	        }
	        
	        List<EnumField> enumFields = new ArrayList<EnumField>();
	        src.readTypedList(enumFields, EnumField.CREATOR);
	        this.enumFields = new HashMap<Integer, EnumField>();
	        for(EnumField item : enumFields) {
	        	this.enumFields.put(item.id, item);
	        }
           	        
	    }
	    
	    public static final Parcelable.Creator<Profile> CREATOR
	    = new Parcelable.Creator<Profile>() {
	        @Override
	        public Profile createFromParcel(Parcel source) {
	            return new Profile(source);
	        }

	        @Override
	        public Profile[] newArray(int size) {
	            return new Profile[size];
	        }
	    };
	}
	
	/**
	 * For most fields value is a decimal index into the string array optionsResId. For PF_language
	 * it is a language id from R.array.languageIds.
	 */
	public static class EnumField extends Field {
	    public int optionsResId;

	    public EnumField(int fieldKey, String fieldLabel, int defaultLabel, int selectionList,
	            String savedValue) {
	        super(fieldKey, fieldLabel, defaultLabel, savedValue);
	        optionsResId = selectionList;

	        // Field.writeToParcel writes this flag and Field(Parcel) reads it back, so an
	        // unparceled EnumField still reports isEnum() as true.
	        isEnum = true;
	    }

	    @Override
	    public String getValue() {
	        return value;
	    }

	    @Override
	    public String getDisplayValue(Context context) {
	        // An empty value displays as "". Any other value is an index into the options array; a
	        // non-number or out-of-range index displays the raw value. A null value throws
	        // NullPointerException.
	        String ret = "";
	        if (!value.equals("")) {
	            // No try covers this branch, so a non-numeric language value throws
	            // NumberFormatException. An unknown id maps to index 0, so options[0] is shown.
	            // R.array.language must have at least as many entries as R.array.languageIds.
	            if (id == R.string.PF_language) {
	                int idx = Profile.getLanguageIndex(context,
	                        Integer.parseInt(value));
	                String[] options = context.getResources().getStringArray(
	                        optionsResId);
	                ret = options[idx];
	            } else {
	                String[] options = context.getResources().getStringArray(
	                        optionsResId);
	                try {
	                    int idx = Integer.parseInt(value);
	                    // Example with 4 options: "2" shows options[2]; "7" and "-1" show the raw
	                    // text; "x" shows "x" through the catch.
	                    ret = (idx >= 0 && idx < options.length) ? options[idx] : value;
	                } catch (NumberFormatException e) {
	                    ret = value;
	                }
	            }
	        }
	        return ret;
	    }

	    /**
	     * Gives the option position as a string. For language, a stored id found at position 1 of
	     * languageIds returns "1". For every other field the stored value is returned unchanged.
	     */
	    public String getValueIndex(Context context) {
	        if (id == R.string.PF_language && !value.equalsIgnoreCase("")) {
	            int idx = Profile.getLanguageIndex(context,
	                    Integer.parseInt(value));
	            return Integer.toString(idx);
	        }
	        return value;
	    }
	    
	    @Override
	    public int describeContents() {
	    	return 0;
	    }
	    
	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	    	// The Field parts are written first and optionsResId last, matching EnumField(Parcel),
	    	// which calls super(src) before readInt.
	    	super.writeToParcel(dest, flags);
	    	dest.writeInt(optionsResId);
	    }
	    
	    public void setValueIndex(int value) {
	        // Stored as a decimal string, the same form that getDisplayValue and getValueIndex
	        // parse.
	        this.value = Integer.toString(value);
	    }
	    
	    public EnumField(Parcel src) {
	    	super(src);
	    	optionsResId = src.readInt();
	    }
	    
		public static final Parcelable.Creator<EnumField> CREATOR = new Creator<EnumField>() {
			@Override
			public EnumField[] newArray(int size) {
				return new EnumField[size];
			}

			@Override
			public EnumField createFromParcel(Parcel source) {
				return new EnumField(source);
			}
		};
	}
	
	/**
	 * id is the PF_ resource id used as the map key, name is that resource's resolved text used as
	 * the JSON key, and labelResId is the label_PF_ resource shown by getLabel.
	 */
	public static class Field implements Parcelable {
	    public int id;
	    public String name;
	    protected int labelResId;
	    protected boolean isEnum;
	    protected String value;

	    public Field(int fieldKey, String fieldName, int defaultLabel, String savedValue) {
	        id = fieldKey;
	        labelResId = defaultLabel;
	        name = fieldName;
	        value = savedValue;

	        isEnum = false;
	    }

	    public String getLabel(Context context) {
	        return context.getResources().getString(labelResId);
	    }

	    public boolean isEnum() {
	        return isEnum;
	    }

	    public String getValue() {
	        return value;
	    }

	    public String getDisplayValue(Context context) {
	        return value;
	    }

	    public void setValue(String newValue) {
	        value = newValue;
	    }
	    /////////////////
        // PARCELABLE
        /////////////////

	    @Override
	    public int describeContents() {
	    	return 0;
	    }

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The int ids travel as strings and are parsed back in Field(Parcel). name and value
			// may be null. EnumField appends optionsResId after these writes.
			dest.writeStringArray(new String[] {
					Integer.toString(id),
					Integer.toString(labelResId),
					name,
					value });
			dest.writeByte((byte) (isEnum ? 1 : 0));
		}
	    
		public Field(Parcel src) {
			String[] strings = new String[4];
			src.readStringArray(strings);
			id = Integer.parseInt(strings[0]);
			labelResId = Integer.parseInt(strings[1]);
			name = strings[2];
			value = strings[3];
			isEnum = src.readByte() != 0;
		}
		public static final Parcelable.Creator<Field> CREATOR = new Creator<Field>() {
			@Override
			public Field[] newArray(int size) {
				return new Field[size];
			}

			@Override
			public Field createFromParcel(Parcel source) {
				return new Field(source);
			}
		};
	}
	
	public static class Comment implements Parcelable {
		public String id;
		public String photoFile;
		public String photoFolder;
		public String posterUserName;
		public String message;
		public String postDate;

		public Comment() {
			super();
		}

		/**
		 * Each element must have all six string keys. An element missing any of them, or one that
		 * is not an object, is skipped by the catch inside the loop. For example, 3 entries where
		 * the second lacks "msg" give 2 comments. A null array throws, because length() is called
		 * unguarded.
		 */
		public static Comment[] parseComments(JSONArray commentsJsonArray) {
			ArrayList<Comment> list = new ArrayList<Comment>();
			
			for(int i = 0; i < commentsJsonArray.length(); i++) {
				try {
					Comment comment = new Comment();
					JSONObject commentJson = commentsJsonArray.getJSONObject(i);
					comment.id = commentJson.getString("rid");
					comment.posterUserName = commentJson.getString("posterUserName");
					comment.message = commentJson.getString("msg");
					comment.postDate = commentJson.getString("postDate");
					comment.photoFile = commentJson.getString("photoFile");
					comment.photoFolder = commentJson.getString("photoFolder");
					
					list.add(comment);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Comment[] comments = new Comment[list.size()];
			list.toArray(comments);
			return comments;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int arg1) {
			// The order of these six strings must match the indexes read in Comment(Parcel).
			dest.writeStringArray(new String[]{this.id, this.photoFile, this.photoFolder, this.posterUserName, this.message, this.postDate});
		}
		
		public Comment(Parcel src) {
			String[] strings = new String[6];
			src.readStringArray(strings);
			this.id = strings[0];
			this.photoFile = strings[1];
			this.photoFolder = strings[2];
			this.posterUserName = strings[3];
			this.message = strings[4];
			this.postDate = strings[5];
		}
		
		public static final Creator<Comment> CREATOR = new Creator<IGetProfileEx.Comment>() {

			@Override
			public Comment createFromParcel(Parcel source) {
				return new Comment(source);
			}

			@Override
			public Comment[] newArray(int size) {
				return new Comment[size];
			}
		};	
	}
	
	/**
	 * The strings resolved here are the JSON keys the Profile constructor reads, apart from
	 * notSetLabel, which is the text shown for an invalid age.
	 */
	public static class ProfileLabels {
		public String aboutMeLabel;
		public String statusLabel;
		public String userInterestsLabel;
		public String regionLabel;
		public String cityLabel;
		public String countryLabel;
		public String bodyTypeLabel;
		public String drinkingHabitsLabel;
		public String educationLabel;
		public String ethnicityLabel;
		public String heightLabel;
		public String jobLabel;
		public String maritalStatusLabel;
		public String politicsLabel;
		public String religionLabel;
		public String salaryLabel;
		public String smokingHabitsLabel;
		public String seekingLabel;
		public String sexLabel;
		public String languageLabel;
		public String notSetLabel;
	
		private ProfileLabels(Context context) {
			aboutMeLabel = context.getString(R.string.PF_aboutMe);
			statusLabel = context.getString(R.string.PF_status);
			userInterestsLabel = context.getString(R.string.PF_userinterests);
			regionLabel = context.getString(R.string.PF_region);
			cityLabel = context.getString(R.string.PF_city);
			countryLabel = context.getString(R.string.PF_country);
			bodyTypeLabel = context.getString(R.string.PF_bodyType);
			drinkingHabitsLabel = context.getString(R.string.PF_drinkinghabits);
			educationLabel = context.getString(R.string.PF_education);
			ethnicityLabel = context.getString(R.string.PF_ethnicity);
			heightLabel = context.getString(R.string.PF_height);
			jobLabel = context.getString(R.string.PF_job);
			maritalStatusLabel = context.getString(R.string.PF_maritalstatus);
			politicsLabel = context.getString(R.string.PF_politics);
			religionLabel = context.getString(R.string.PF_religion);
			salaryLabel = context.getString(R.string.PF_salary);
			smokingHabitsLabel = context.getString(R.string.PF_smokinghabits);
			seekingLabel = context.getString(R.string.PF_seeking);
			sexLabel = context.getString(R.string.PF_sex);
			languageLabel = context.getString(R.string.PF_language);
			notSetLabel = context.getResources().getString(R.string.labelNotSet);
		}
		
		
		private static ProfileLabels instance;
		/**
		 * The first context passed builds the cached instance. Later calls return that instance
		 * whatever context they pass, so the labels keep the resources resolved on the first call.
		 */
		public static ProfileLabels getInstance(final Context context) {
			if(instance == null)
				instance = new ProfileLabels(context);
			return instance;
		}
	}
}
