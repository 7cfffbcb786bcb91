/*
 * Builds a city lookup query from a latitude and longitude with a fixed limit of 10, sent to
 * "/location" joined with the city segment.
 */
package com.jaldelor.api;

import com.jaldelor.api.request.query.RequestContext;

public class CityListRequest extends RequestContext {

  public CityListRequest(double latitude, double longitude) {
    uriBuilder.appendQueryParameter("lat", Double.toString(latitude));
    uriBuilder.appendQueryParameter("lng", Double.toString(longitude));
    uriBuilder.appendQueryParameter("limit", Integer.toString(10));
  }

  @Override
  protected String getPath() {
    return "/location" + getCityPath();
  }

  /**
   * Overridable segment appended after "/location", which gives "/location/city" here.
   */
  protected String getCityPath() {
    return "/city";
  }
}
