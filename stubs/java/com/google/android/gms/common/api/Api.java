// Stand-in for Google Play services' Api (play-services-base), which can't be had here: names an API a
// stand-in GoogleApiClient is built with (e.g. LocationServices.API).
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    public interface ApiOptions {
        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }
    }

    public Api() {
    }
}
