/*
 * Stores the parameters of the install referrer string in the "MRGSReferrer" preferences, one
 * entry per parameter name. retrieveReferralParams reads every stored entry back as text, and
 * removeReferralParams clears the whole file. Reading therefore has to come before removing,
 * because clearing drops every key, including any that arrived after the read.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the store's INSTALL_REFERRER broadcast and keeps its parameters until Service sends them
 * as a "Tracking" request.
 */
public class BroadcastReceiver extends android.content.BroadcastReceiver {

    private static final String PREFERENCES = "MRGSReferrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without a "referrer" extra leaves the stored parameters as they were.
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        // "utm_source=a&utm_medium=b" is kept as utm_source=a and utm_medium=b.
        Uri uri = Uri.parse("?" + referrer);
        // The leading "?" makes Uri.parse read the whole string as a query. If a name appears
        // twice, only its first value is kept, because getQueryParameter returns the first match.
        for (String name : uri.getQueryParameterNames()) {
            editor.putString(name, uri.getQueryParameter(name));
        }
        editor.commit();
    }

    static Map<String, String> retrieveReferralParams(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        // String.valueOf turns any stored type into text; onReceive only puts strings, so its
        // values come back unchanged.
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getAll().entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return params;
    }

    static void removeReferralParams(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
