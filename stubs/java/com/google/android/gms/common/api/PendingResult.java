// Stand-in for Google Play services' PendingResult (play-services-base), which can't be had here: holds a
// result the stand-in already has; setResultCallback hands it over on the main thread (posted).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;

    /** Stand-in plumbing: made by the stand-in LocationServices with the result already worked out. */
    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
