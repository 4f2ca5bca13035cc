/*
 * Keeps one shared SharedPreferences wrapper. The first getInstance call creates it, and later
 * calls return the same object whatever context they pass. The Object overloads move values into
 * and out of JSON with fastjson.
 */
package com.caldatix.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * The app's key/value store: one instance over the SharedPreferences file "preferences". An
 * absent key reads as null. Objects are stored as JSON.
 */
public class Preferences {
    private static Preferences instance;
    private SharedPreferences sharedPreferences;

    private Preferences(Context context) {
        sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getInstance(Context context) {
        // The application context is held so the singleton does not keep an activity alive.
        if (instance == null)
            instance = new Preferences(context.getApplicationContext());
        return instance;
    }

    public void setValuesByKey(String key, String values) {
        sharedPreferences.edit().putString(key, values).apply();
    }

    public void setValuesByKey(String key, Object values) {
        // A String argument resolves to the String overload at compile time, so strings are stored
        // as they are and only other objects become JSON.
        setValuesByKey(key, JSON.toJSONString(values));
    }

    public String getValuesByKey(String key) {
        return sharedPreferences.getString(key, null);
    }

    public Object getValuesByKey(String key, Class clas) {
        String values = getValuesByKey(key);
        // An absent key returns null without parsing; callers cast the Object to the class they
        // passed.
        return values == null ? null : JSON.parseObject(values, clas);
    }

    public void removeValuesByKey(String key) {
        sharedPreferences.edit().remove(key).apply();
    }
}
