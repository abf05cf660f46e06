// Stand-in for Google Play services' PendingResult (device services, not rebuilt here): holds a result that is
// already known and hands it to the callback.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
