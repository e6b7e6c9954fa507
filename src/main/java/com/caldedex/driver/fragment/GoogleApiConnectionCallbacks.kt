/*
 * Logs GoogleApiClient connection and suspension events with empty messages, using each callback's
 * name as the tag; neither callback changes any state.
 */
package com.caldedex.driver.fragment

import android.os.Bundle
import android.util.Log
import com.google.android.gms.common.api.GoogleApiClient

class GoogleApiConnectionCallbacks : GoogleApiClient.ConnectionCallbacks {
    override fun onConnectionSuspended(cause:Int) {
            // The suspension cause is ignored.
            Log.e("onConnectionSuspended", "")
    }

    override fun onConnected(bundle:Bundle?) {
            Log.e("onConnected", "")
    }
}
