// Stand-in for Google Play services (com.google.android.gms.common) used by this project's build: the API client
// always connects (on the main thread) and never fails.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SERVICE_INVALID = 9;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
