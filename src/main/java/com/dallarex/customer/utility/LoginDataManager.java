/*
 * Keeps the remembered login username, password and remember-me flag in a private
 * SharedPreferences file named loginPref, through one lazily created shared instance.
 */
package com.dallarex.customer.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginDataManager {
    private static LoginDataManager loginDataManager;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    private final String USERNAME = "username";
    private final String PASSWORD = "password";
    private final String REMEMBER_ME = "remember_me";

    /**
     * Uses the application context so the singleton does not keep an activity; every setter reuses
     * the single Editor.
     */
    private LoginDataManager(Context context) {
        pref = context.getApplicationContext().getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.apply();
    }

    /**
     * Not synchronized; the first caller's context is used, and contexts passed later are ignored.
     */
    public static LoginDataManager getInstance(Context context) {
        if (loginDataManager == null) {
            loginDataManager = new LoginDataManager(context);
        }
        return loginDataManager;
    }

    /**
     * A missing username or password reads as an empty string, and a missing flag reads as false.
     */
    public String getUsername() {
        return pref.getString(USERNAME, "");
    }

    /**
     * commit writes synchronously, so the value is stored when the setter returns.
     */
    public void setUsername(String username) {
        editor.putString(USERNAME, username);
        editor.commit();
    }

    public String getPassword() {
        return pref.getString(PASSWORD, "");
    }

    public void setPassword(String pass) {
        editor.putString(PASSWORD, pass);
        editor.commit();
    }

    public boolean isRemembered() {
        return pref.getBoolean(REMEMBER_ME, false);
    }

    public void setRemembered(boolean isRemembered) {
        editor.putBoolean(REMEMBER_ME, isRemembered);
        editor.commit();
    }

    /**
     * Removes the three login keys along with anything else in loginPref.
     */
    public void clearData() {
        editor.clear().commit();
    }

}
