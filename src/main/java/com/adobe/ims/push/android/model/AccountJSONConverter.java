/*
 * Converts a list of accounts to a JSON array string and back, with one object of eight keys per
 * account, kept in list order. toJSONString and fromJSONString are the public entry points, and
 * the package-private toJSON and fromJSON handle a single account. Any JSONException goes to the
 * caller rather than being handled here.
 */
package com.adobe.ims.push.android.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountJSONConverter {

    /**
     * This class stores the json keys of each Account field
     */
    private static class Keys {

        private static final String ALGORITHM = "algorithm";
        private static final String DIGITS = "digits";
        private static final String ID = "id";
        private static final String ISSUER = "issuer";
        private static final String LABEL = "label";
        private static final String PERIOD = "period";
        private static final String REGISTERED = "registered";
        private static final String SECRET = "secret";
    }

    /**
     * The org.json library drops a key whose value is null. An account with a null string field
     * therefore writes an object that fromJSON can't read back.
     */
    static JSONObject toJSON(Account account) throws JSONException{
        JSONObject jsonAccount = new JSONObject();
        jsonAccount.put(Keys.ID,account.getId());
        jsonAccount.put(Keys.LABEL, account.getLabel());
        jsonAccount.put(Keys.PERIOD, account.getPeriod());
        jsonAccount.put(Keys.SECRET, account.getSecret());
        jsonAccount.put(Keys.ALGORITHM, account.getAlgorithm());
        jsonAccount.put(Keys.DIGITS, account.getDigits());
        jsonAccount.put(Keys.ISSUER, account.getIssuer());
        jsonAccount.put(Keys.REGISTERED, account.isRegistered());
        return jsonAccount;
    }

    /**
     * Every key is required, because getString, getInt and getBoolean throw JSONException when one
     * is missing. An object lacking "registered" fails here instead of taking the default true.
     */
    static Account fromJSON(JSONObject jsonAccount) throws JSONException{

        Account account = new Account();
        account.setAlgorithm(jsonAccount.getString(Keys.ALGORITHM));
        account.setDigits(jsonAccount.getInt(Keys.DIGITS));
        account.setId(jsonAccount.getString(Keys.ID));
        account.setIssuer(jsonAccount.getString(Keys.ISSUER));
        account.setLabel(jsonAccount.getString(Keys.LABEL));
        account.setPeriod(jsonAccount.getInt(Keys.PERIOD));
        account.setRegistered(jsonAccount.getBoolean(Keys.REGISTERED));
        account.setSecret(jsonAccount.getString(Keys.SECRET));
        return account;
    }

    public static String toJSONString(List<Account> accountList) throws JSONException{
        JSONArray jsonAccounts = new JSONArray();
        for(Account account: accountList)
            jsonAccounts.put(toJSON(account));
        return jsonAccounts.toString();
    }

    /**
     * One bad element fails the whole call and no partial list is returned. The input "[]" gives
     * an empty list.
     */
    public static List<Account> fromJSONString(String storedJSONArray) throws JSONException {
        JSONArray jsonAccounts = new JSONArray(storedJSONArray);
        List<Account> accountList = new ArrayList<>();
        for(int i = 0; i<jsonAccounts.length();i++) {
            JSONObject jsonAccount = jsonAccounts.getJSONObject(i);
            accountList.add(fromJSON(jsonAccount));
        }
        return accountList;
    }


}
