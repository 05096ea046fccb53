/*
 * Stores per-network OAuth values in one private SharedPreferences file and reads them back. Each
 * accessor maps the SocialNetworks value through its own switch to a fixed key, so a saver and its
 * matching getter must use the same literal or the value will not be found. Writes use commit,
 * which writes to disk before returning. Getters fall back to an empty string or 0L when nothing
 * has been stored. VkontakteAuthorizator saves the access token, its creation time and its
 * lifetime together after a successful login.
 */
package ru.pelraro.android.social.sharing.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ru.pelraro.android.social.sharing.AuthorizationStateKeeper.SocialNetworks;

public class PreferencesService {

    /**
     * Refresh tokens use the suffix _refresh_token, so they never share a key with the access
     * token of the same network.
     */
    public void saveRefreshToken(SocialNetworks socialNetwork, String token, Context context) {
        String key = "";

        switch (socialNetwork) {
            case Vkontakte:
                key = "vkontakte_refresh_token";
                break;
            case Facebook:
                key = "facebook_refresh_token";
                break;
            case Twitter:
                key = "twitter_refresh_token";
                break;
            case OK:
                key = "ok_refresh_token";
                break;
            case MyMail:
                key = "my_mail_refresh_token";
                break;
        }

        getPreferencesEditor(context).putString(key, token).commit();
    }

    /**
     * Returns an empty string until saveRefreshToken has stored a value for this network.
     */
    public String getRefreshToken(SocialNetworks socialNetwork, Context context) {
        String key = "";

        switch (socialNetwork) {
            case Vkontakte:
                key = "vkontakte_refresh_token";
                break;
            case Facebook:
                key = "facebook_refresh_token";
                break;
            case Twitter:
                key = "twitter_refresh_token";
                break;
            case OK:
                key = "ok_refresh_token";
                break;
            case MyMail:
                key = "my_mail_refresh_token";
                break;
        }

        return getPreferences(context).getString(key, "");
    }

    /**
     * Shares its key strings with getAccessToken; changing one without the other would lose tokens
     * saved earlier.
     */
    public void saveAccessToken(SocialNetworks socialNetwork, String token, Context context) {
        String key = "";

        switch (socialNetwork) {
            case Vkontakte:
                key = "vkontakte_access_token";
                break;
            case Facebook:
                key = "facebook_access_token";
                break;
            case Twitter:
                key = "twitter_access_token";
                break;
            case OK:
                key = "ok_access_token";
                break;
            case MyMail:
                key = "my_mail_access_token";
                break;
        }

        getPreferencesEditor(context).putString(key, token).commit();
    }

    /**
     * The Long is unboxed by putLong, so null throws NullPointerException; the value is stored as
     * given, with no unit conversion, e.g. 86400 from VK's expires_in.
     */
    public void saveAccessTokenLifeTime(SocialNetworks socialNetwork, Long lifeTime, Context context) {
        String key = "";

        switch (socialNetwork) {
            case Vkontakte:
                key = "vkontakte_access_token_lifetime";
                break;
            case Facebook:
                key = "facebook_access_token_lifetime";
                break;
            case Twitter:
                key = "twitter_access_token_lifetime";
                break;
            case OK:
                key = "ok_access_token_lifetime";
                break;
            case MyMail:
                key = "my_mail_access_token_lifetime";
                break;
        }

        getPreferencesEditor(context).putLong(key, lifeTime).commit();
    }

    /**
     * Reads back what saveAccessToken wrote, or an empty string if nothing was saved for this
     * network.
     */
    public String getAccessToken(SocialNetworks socialNetwork, Context context) {
        String key = "";

        switch (socialNetwork) {
            case Vkontakte:
                key = "vkontakte_access_token";
                break;
            case Facebook:
                key = "facebook_access_token";
                break;
            case Twitter:
                key = "twitter_access_token";
                break;
            case OK:
                key = "ok_access_token";
                break;
            case MyMail:
                key = "my_mail_access_token";
                break;
        }

        return getPreferences(context).getString(key, "");
    }

    /**
     * Returns milliseconds since the epoch as stamped by saveAccessTokenCreateTime, or 0L if never
     * stamped; the lifetime stored beside it keeps whatever unit its caller supplied.
     */
    public Long getAccessTokenCreateTime(SocialNetworks socialNetwork, Context context) {
        String key = "";

        switch (socialNetwork) {
            case Vkontakte:
                key = "vkontakte_access_token_create_time";
                break;
            case Facebook:
                key = "facebook_access_token_create_time";
                break;
            case Twitter:
                key = "twitter_access_token_create_time";
                break;
            case OK:
                key = "ok_access_token_create_time";
                break;
            case MyMail:
                key = "my_mail_access_token_create_time";
                break;
        }

        return getPreferences(context).getLong(key, 0L);
    }

    public void saveAccessTokenCreateTime(SocialNetworks socialNetwork, Context context) {
        // The stamp is taken at call time, so calling this right after saveAccessToken ties it to
        // the moment the token arrived.
        long time = System.currentTimeMillis();
        String key = "";

        switch (socialNetwork) {
            case Vkontakte:
                key = "vkontakte_access_token_create_time";
                break;
            case Facebook:
                key = "facebook_access_token_create_time";
                break;
            case Twitter:
                key = "twitter_access_token_create_time";
                break;
            case OK:
                key = "ok_access_token_create_time";
                break;
            case MyMail:
                key = "my_mail_access_token_create_time";
                break;
        }

        getPreferencesEditor(context).putLong(key, time).commit();
    }

    /**
     * This and the following key and token accessors use fixed keys that do not depend on the
     * SocialNetworks switch.
     */
    public void saveTwitterConsumerKey(Context context, String key) {
        getPreferencesEditor(context).putString("twitter_consumer_key", key).commit();
    }

    public String getTwitterConsumerKey(Context context) {
        return getPreferences(context).getString("twitter_consumer_key", "");
    }

    public void saveOkPublicKey(Context context, String key) {
        getPreferencesEditor(context).putString("ok_public_key", key).commit();
    }

    public String getOkPublicKey(Context context) {
        return getPreferences(context).getString("ok_public_key", "");
    }

    public void setTwitterSecretAccessToken(Context context, String token) {
        getPreferencesEditor(context).putString("twitter_secret_access_token", token).commit();
    }

    /**
     * Each call creates a fresh editor, and every public writer commits its single change at once.
     */
    private SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    private SharedPreferences getPreferences(Context context) {
        // All accessors share this one file name, opened in MODE_PRIVATE so that only this app can
        // read it.
        return context.getSharedPreferences("ru.pelraro.android.social", Context.MODE_PRIVATE);
    }
}
