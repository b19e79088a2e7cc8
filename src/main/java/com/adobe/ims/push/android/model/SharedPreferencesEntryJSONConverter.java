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
     * Both values are stored as strings under fixed keys that fromJSONString must read back
     * unchanged.
     */
    static JSONObject toJSON(SharedPreferencesEntry sharedPreferencesEntry) throws JSONException{
        JSONObject jsonSharedPreferencesEntry = new JSONObject();
        jsonSharedPreferencesEntry.put(Keys.ENCRYPTION,sharedPreferencesEntry.getEncryption());
        jsonSharedPreferencesEntry.put(Keys.IV, sharedPreferencesEntry.getIv());
        return jsonSharedPreferencesEntry;
    }

    public static String toJSONString(SharedPreferencesEntry sharedPreferencesEntry) throws JSONException{
        String sharedPreferencesEntryAsJSONString = toJSON(sharedPreferencesEntry).toString();
        return sharedPreferencesEntryAsJSONString;
    }

    /**
     * Both keys are required; a missing one throws JSONException.
     */
    public static SharedPreferencesEntry fromJSONString(String storedJSONString) throws JSONException {
        JSONObject sharedPreferencesEntryAsJSONString = new JSONObject(storedJSONString);
        SharedPreferencesEntry sharedPreferencesEntry = new SharedPreferencesEntry();
        sharedPreferencesEntry.setEncryption(sharedPreferencesEntryAsJSONString.getString(Keys.ENCRYPTION));
        sharedPreferencesEntry.setIv(sharedPreferencesEntryAsJSONString.getString(Keys.IV));
        return sharedPreferencesEntry;
    }


}
