/*
 * Turns a SharedPreferencesEntry's encryption and iv values into a two-key JSON object string, and
 * builds a new entry from such a string.
 */
package com.adobe.ims.push.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesEntryJSONConverter {


    /**
     * This class stores the json keys of each SharedPreferencesEntry field
     */
    private static class  Keys {

        private static final String ENCRYPTION = "encryption";
        private static final String IV = "iv";

    }

    /**
     * The org.json library drops a key whose value is null, and fromJSONString then throws for
     * that missing key.
     */
    static JSONObject toJSON(SharedPreferencesEntry sharedPreferencesEntry) throws JSONException{
        JSONObject jsonSharedPreferencesEntry = new JSONObject();
        jsonSharedPreferencesEntry.put(Keys.ENCRYPTION,sharedPreferencesEntry.getEncryption());
        jsonSharedPreferencesEntry.put(Keys.IV, sharedPreferencesEntry.getIv());
        return jsonSharedPreferencesEntry;
    }

    public static String toJSONString(SharedPreferencesEntry sharedPreferencesEntry) throws JSONException{
        return toJSON(sharedPreferencesEntry).toString();
    }

    /**
     * Both keys must be present, or getString throws JSONException to the caller. A string that
     * isn't a JSON object throws from the JSONObject constructor.
     */
    public static SharedPreferencesEntry fromJSONString(String storedJSONString) throws JSONException {
        JSONObject jsonSharedPreferencesEntry = new JSONObject(storedJSONString);
        SharedPreferencesEntry sharedPreferencesEntry = new SharedPreferencesEntry();
        sharedPreferencesEntry.setEncryption(jsonSharedPreferencesEntry.getString(Keys.ENCRYPTION));
        sharedPreferencesEntry.setIv(jsonSharedPreferencesEntry.getString(Keys.IV));
        return sharedPreferencesEntry;
    }


}
