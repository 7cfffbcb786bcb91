/*
 * Stand-in for Play services (com.google.android.gms:play-services-basement): Status of a result.
 */
package com.google.android.gms.common.api;

/**
 * Unlike the library's Status, not a Result.
 */
public final class Status {
    public static final Status RESULT_SUCCESS = new Status(0);
    public static final Status RESULT_INTERNAL_ERROR = new Status(8);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
