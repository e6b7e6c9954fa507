/*
 * Runs once per process. It starts Universal Image Loader with its default configuration and loads
 * the local tables through LoadTables. It also serves as the app-wide store of string, boolean and
 * int settings, all kept in one private preferences file.
 */
package com.caldedex.driver;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.caldedex.driver.dbhelper.LoadTables;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up Universal Image Loader and the local user table, and keeps the app's preferences.
 */
public class HaHaCarsApplication extends Application {

    /**
     * The one preferences file that every getter and setter here shares.
     */
    private static final String PREFERENCES = "HaHaCarsPreferences";

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        new LoadTables(this).loadAllTables(this);
    }

    private static SharedPreferences preferences(Context context) {
        // Any Context works, because the file is opened through the application context, so every
        // caller reads and writes the same file.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The stored string, or "" when none is stored. */
    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // getString right after this already sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // Gives false when the key was never stored.
        return preferences(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }
}
