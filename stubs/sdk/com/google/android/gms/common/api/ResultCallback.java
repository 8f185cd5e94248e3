// Stand-in for Google Play services (com.google.android.gms.common) used by this project's build: the API client
// always connects (on the main thread) and never fails.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
