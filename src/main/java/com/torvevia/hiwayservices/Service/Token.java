/*
 * Reads the user name, staff ID, crew ID and expiry from the claims in a bearer token as soon as
 * the token is constructed. A null token, or a JSON error in its claims, leaves the remaining
 * fields at their defaults.
 */
package com.torvevia.hiwayservices.Service;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Token {

    public String BearerToken;
    public String Username;
    public int StaffID;
    public int CrewID;
    public Date Expiry;

    public static final String Claim_CrewID = "lr.claims.crewid";
    public static final String Claim_StaffID = "lr.claims.staffid";
    public static final String Claim_Name = "lr.claims.name";
    public static final String Claim_Expiry = "exp";

    public Token(String bearerToken) {

        BearerToken = bearerToken;
        parseToken();
    }


    private void parseToken() {

        if (BearerToken != null) {

            // The token's parts are separated by dots, and the claims are in the second part.
            String[] split = BearerToken.split("\\.");

            try {

                // The claims are in the second (payload) part of the token
                String jsonBody = new String(Base64.decode(split[1], Base64.URL_SAFE), StandardCharsets.UTF_8);
                JSONObject tokenBody = new JSONObject(jsonBody);
                Username = tokenBody.getString(Claim_Name);
                StaffID = tokenBody.getInt(Claim_StaffID);
                CrewID = tokenBody.getInt(Claim_CrewID);
                long expLong = tokenBody.getLong(Claim_Expiry);
                // The exp claim is in seconds, while Date takes milliseconds, so 90 becomes 90000.
                Expiry = new Date(expLong * 1000);
            } catch (JSONException ex) {

                // Claims read before the failing one keep their values.
                Log.e("HIWAYS", ex.toString());
            }
        }
    }

}
