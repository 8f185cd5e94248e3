// Stand-in for Google Play services (com.google.android.gms.common) used by this project's build: the API client
// always connects (on the main thread) and never fails.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    /** The callback gets the result on the main thread. */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
