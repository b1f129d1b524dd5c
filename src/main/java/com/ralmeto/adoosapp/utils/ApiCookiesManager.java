/*
 * Stores a cookie string, together with a flag marking it as present, through
 * PreferencesManager.INSTANCE, whose editor is a SecurePreferences.Editor.
 */
package com.ralmeto.adoosapp.utils;

public class ApiCookiesManager {

    private final String COOKIES_SET = "cookies_set";
    private final String COOKIES_VALUE = "cookies_value";




    public ApiCookiesManager() {
    }

    public Boolean cookiesSet(){
        return PreferencesManager.INSTANCE.read().getBoolean(COOKIES_SET, false);
    }

    public void setCookies(String cookies){
        // A null value is ignored, so any cookies stored earlier stay in place.
        if (cookies != null) {
            SecurePreferences.Editor editor = PreferencesManager.INSTANCE.edit();
            editor.putString(COOKIES_VALUE, cookies);
            editor.putBoolean(COOKIES_SET, true);
            editor.apply();
        }
    }

    public String getCookies() {
        return PreferencesManager.INSTANCE.read().getString(COOKIES_VALUE, "");
    }

    /**
     * Removing both keys makes cookiesSet return false and getCookies return "" again.
     */
    public void cleanCookies(){
        SecurePreferences.Editor editor = PreferencesManager.INSTANCE.edit();
        editor.remove(COOKIES_VALUE);
        editor.remove(COOKIES_SET);
        editor.apply();
    }
}
