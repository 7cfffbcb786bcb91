/*
 * Stand-in for Play services (com.google.android.gms:play-services-base): Api, the token of an API
 * added to a GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    public Api(String name) {
    }

    public interface ApiOptions {
        interface NoOptions extends ApiOptions {
        }
    }
}
