/*
 * Lazy singleton over the default SharedPreferences, created by the first getInstance call. Writes
 * use apply: later reads in the process see them at once, and they reach disk in the background.
 */
package es.meldatra.geogestion.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Single access point to the app's default preferences, the same store that Utils and
 * Constants.sp use, so values such as the device id or the asset name are shared with them.
 */
public class SharedPreferenceUtils {
    private static SharedPreferenceUtils instance;
    private final SharedPreferences prefs;

    private SharedPreferenceUtils(Context context) {
        // The application context is kept instead of the caller's, so a screen passed to the first
        // getInstance is not held for the life of the process.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized SharedPreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferenceUtils(context);
        }
        return instance;
    }

    public void setValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void removeKey(String key) {
        prefs.edit().remove(key).apply();
    }
}
