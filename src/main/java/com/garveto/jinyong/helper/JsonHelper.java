/*
 * Builds an Account from the head, nickname and userId fields; missing fields become an empty
 * string or 0 through optString and optInt.
 */
package com.garveto.jinyong.helper;

import com.garveto.jinyong.dao.Account;

import org.json.JSONObject;

public class JsonHelper {

    public static Account getAccount(JSONObject root) {

        Account account = new Account();
        account.head = root.optString("head");
        account.nickname = root.optString("nickname");
        account.userId = root.optInt("userId");

        return account;
    }
}
