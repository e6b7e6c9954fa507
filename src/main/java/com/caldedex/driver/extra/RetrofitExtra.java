package com.caldedex.driver.extra;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on the app's server, Keys.ServiceUrl.
 */
public class RetrofitExtra {

    private static Retrofit retrofit;

    /** The token goes with each call as a header, so the argument is not used here. */
    public static Retrofit getRetroAuthInstance(String token) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Keys.ServiceUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // answers on the main thread, as Retrofit does by itself on a device
                    .callbackExecutor(Utils::runOnUIThread)
                    .build();
        }
        return retrofit;
    }
}
