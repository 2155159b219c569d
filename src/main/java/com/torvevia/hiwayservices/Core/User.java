/*
 * Reads the authentication token string saved in the private "hiways" preferences and wraps it in
 * a Token; when no entry exists the Token gets null.
 */
package com.torvevia.hiwayservices.Core;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvevia.hiwayservices.Service.Token;

public class User {

    public static final String PREFS = "hiways", TOKEN = "token";

    public static Token getAuthenticationToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new Token(prefs.getString(TOKEN, null));
    }
}
