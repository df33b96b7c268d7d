package com.app.ahlan.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's saved values.
 */
public class LoginPrefManager {

    private final SharedPreferences preferences;

    public LoginPrefManager(Context context) {
        preferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
    }

    /**
     * The saved string, or "" when none is saved.
     */
    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }
}
