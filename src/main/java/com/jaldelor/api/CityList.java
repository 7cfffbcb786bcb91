/*
 * Parses a JSON array of city objects into three parallel views that share one index order: a list
 * of maps keyed "id" and "name", and separate name and id arrays.
 */
package com.jaldelor.api;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class CityList {

  public ArrayList<HashMap<String, String>> cities;
  public String[] cityNames;
  public String[] cityIds;

  public static CityList parse(byte[] data) {
    CityList result = new CityList();

    try {
      JSONArray jsonCityList = new JSONArray(new String(data));

      result.cities = new ArrayList<HashMap<String, String>>();
      result.cityNames = new String[jsonCityList.length()];
      result.cityIds = new String[jsonCityList.length()];

      // Both arrays are sized to the JSON length up front, so if an entry lacks cityID or
      // cityName, the exception ends the loop and leaves later array slots null and the list
      // shorter than the arrays.
      for (int i = 0; i < jsonCityList.length(); i++) {
        HashMap<String, String> city = new HashMap<String, String>();
        String cityId = jsonCityList.getJSONObject(i).getString("cityID");
        String cityName = jsonCityList.getJSONObject(i).getString("cityName");
        city.put("id", cityId);
        city.put("name", cityName);
        result.cityNames[i] = cityName;
        result.cityIds[i] = cityId;
        result.cities.add(city);
      }

    } catch (JSONException e) {
      // If the text is not a JSON array, all three fields stay null, but the caller still gets a
      // non-null CityList.
      e.printStackTrace();
    }
    return result;
  }
}
