/*
 * Static helpers that read and write booleans in one private preferences file named after the
 * package. putBoolean uses apply(), so a getBoolean that follows sees the value at once while the
 * disk write happens in the background.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in the app's SharedPreferences, so they last between starts.
 */
public final class Prefs {

    private Prefs() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
