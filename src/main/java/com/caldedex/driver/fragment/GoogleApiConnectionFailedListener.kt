/*
 * Logs a failed GoogleApiClient connection with an empty message; the ConnectionResult and its
 * error code are never examined.
 */
package com.caldedex.driver.fragment

import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient

class GoogleApiConnectionFailedListener : GoogleApiClient.OnConnectionFailedListener {
    override fun onConnectionFailed(connectionResult:ConnectionResult) {
        Log.e("onConnectionFailed", "")
    }
}
