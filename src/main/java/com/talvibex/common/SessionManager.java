/*
 * Wraps the private "MyPrefs" SharedPreferences file, so callers can read and write login state,
 * the access token and the view flags by key. One editor is created in the constructor and reused
 * for every write. Each setter commits synchronously, so the value is on disk when the call
 * returns.
 */
package com.talvibex.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    // Shared Preferences reference
    private SharedPreferences sharedPreferences;
    /**
     * A single editor is kept for the object's lifetime, so any pending put is included by
     * whichever commit comes next.
     */
    private SharedPreferences.Editor editor;

    // Shared pref file name
    private static final String MyPREFERENCES = "MyPrefs";

    /**
     * getToken in BaseActivity and BaseFragment reads this key with "" as the default.
     */
    public static final String ACCESS_TOKEN = "access_token";

    public static final String USER_VIEW = "user_view";
    public static final String OWNER_VIEW = "owner_view";

    private static final String IS_LOGIN = "is_login";

    public SessionManager(Context context) {
        sharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Create login session
     */
    public void createLoginSession(String token) {
        editor.putBoolean(IS_LOGIN, true);
        // setKey commits through the same editor, so the IS_LOGIN put above is saved by that
        // commit as well.
        setKey(ACCESS_TOKEN, token);
        editor.commit();
    }

    /**
     * Returns the stored login status
     */

    public boolean isLoggedIn() {
        // Returns false if the flag was never set or after clearSession.
        return sharedPreferences.getBoolean(IS_LOGIN, false);
    }

    public void setKey(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void setKey(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void setKey(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * The second argument is the default, returned when the key is absent.
     */
    public String getKey(String key, String value) {
        return sharedPreferences.getString(key, value);
    }

    public int getKey(String key, int value) {
        return sharedPreferences.getInt(key, value);
    }

    public boolean getKey(String key, boolean value) {
        return sharedPreferences.getBoolean(key, value);
    }

    /**
     * Removes every key in the file, including the token and both view flags.
     */
    public void clearSession() {
        editor.clear();
        editor.commit();
    }
}
