/*
 * Gives the rest of the app typed get and set methods over private SharedPreferences, plus helpers
 * that read string resources and drawable identifiers. Each setter except addSuggestion opens a
 * fresh editor through getEditor and calls commit, so every write is saved synchronously and on
 * its own. Each getter reads through getPreferencesTorg and returns a fixed default when the key
 * is absent. Both helpers build the file name from the static version, which the constructor fills
 * before any read or write. Suggestions skip the versioned file and are stored as the keys of a
 * file of their own.
 */
package ru.pelraro.android.torg.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.torg.R;

/**
 * Wraps the app's private SharedPreferences. Most settings live in a file named "ru.pelraro.torg-"
 * plus the version id, so each app version starts with its own empty set of values; suggestions
 * live in a separate file that does not depend on the version.
 */
public class PreferencesService {

  /**
   * Shared by all instances and filled by the first constructor. If the package lookup fails it
   * stays null, the file name becomes "ru.pelraro.torg-null", and the lookup is tried again on the
   * next construction.
   */
  private static String version = null;

  /**
   * Key names inside the versioned file; renaming any of them leaves values saved under the old
   * name unreadable.
   */
  private static final String PUSH_ENABLED = "PushEnabled";
  private static final String PUSH_UPDATE_EXISTS = "PushUpdateExists";
  private static final String CLIENT_ID = "client_id";
  private static final String CITY = "city";
  private static final String CITY_ID = "city_id";
  private static final String CITY_WEIGHT = "city_weight";
  private static final String CATALOG_HASH = "catalog_hash";
  private static final String SERVER_TIMESTAMP = "server_timestamp";
  private static final String IS_MALE = "isMale";
  private static final String BIRTHDAY = "birthday";
  private static final String REGION = "region";
  private static final String COUNTRY = "country";
  private static final String LAST_PUSH_REGISTRATION_DATE = "last_push_registration_date";
  private static final String APP_OUTDATED = "app_outdated";
  private static final String APP_OUTDATED_URL = "app_outdated_url";
  private static final String APP_OUTDATED_MESSAGE = "app_outdated_message";
  private static final String LOCATION_LAT = "location_lat";
  private static final String LOCATION_LON = "location_lon";
  private static final String FIRST_SHOWING_HELP_VERSION = "first_showing_help_version";
  private static final String CITY_DATABASE_VERSION = "cityDatabaseVersion";
  /**
   * This is a file name, not a key; it has no version suffix, so saved suggestions outlive an app
   * update.
   */
  private static final String SUGGEST_PREFERENCES = "ru.pelraro.torg.suggestions";

  /**
   * Every storage, resource and package lookup goes through this context.
   */
  private Context context;

  public PreferencesService(Context context) {
    this.context = context;

    // Caching the first non-null lookup means later constructions skip the package manager;
    // getVersionId also returns the cached value early.
    if (version == null)
      version = getVersionId();
  }

  /**
   * The parameter shadows the static version field: only the passed value is written, and the file
   * name still comes from the static field.
   */
  public void setFirstShowingHelpVersion(String version) {
    getEditor().putString(FIRST_SHOWING_HELP_VERSION, version).commit();
  }

  /**
   * Reads back as the empty string until set, including after each version change, since the file
   * name changes with the version.
   */
  public String getFirstShowingHelpVersion() {
    return getPreferencesTorg().getString(FIRST_SHOWING_HELP_VERSION, "");
  }

  public void setCityDatabaseVersion(int databaseVersion) {
    getEditor().putInt(CITY_DATABASE_VERSION, databaseVersion).commit();
  }

  public int getCityDatabaseVersion() {
    // -1 means no city database version has been recorded in this version's file.
    return getPreferencesTorg().getInt(CITY_DATABASE_VERSION, -1);
  }


  /**
   * A new editor is opened on every call, so a change to two keys takes two separate commits, as
   * in setLocation.
   */
  private SharedPreferences.Editor getEditor() {
    return context.getSharedPreferences("ru.pelraro.torg-" + version, Context.MODE_PRIVATE).edit();
  }

  private SharedPreferences getPreferencesTorg() {
    return context.getSharedPreferences("ru.pelraro.torg-" + version, Context.MODE_PRIVATE);
  }

  public boolean isPushUpdateExists() {
    return getPreferencesTorg().getBoolean(PUSH_UPDATE_EXISTS, false);
  }

  public void setPushUpdateExists(boolean value) {
    getEditor().putBoolean(PUSH_UPDATE_EXISTS, value).commit();
  }

  public boolean isPushEnabled() {
    // Push counts as enabled when the key is absent, which is the case again after every version
    // change.
    return getPreferencesTorg().getBoolean(PUSH_ENABLED, true);
  }

  public void setPushEnabled(boolean value) {
    getEditor().putBoolean(PUSH_ENABLED, value).commit();
  }

  public String getClientID() {
    // null until setClientId has been called under the current version.
    return getPreferencesTorg().getString(CLIENT_ID, null);
  }

  public void setClientId(String clientId) {
    getEditor().putString(CLIENT_ID, clientId).commit();
  }

  public long getLastPushRegistrationDate() {
    return getPreferencesTorg().getLong(LAST_PUSH_REGISTRATION_DATE, 0);
  }

  public void setLastPushRegistrationDate(long date) {
    getEditor().putLong(LAST_PUSH_REGISTRATION_DATE, date).commit();
  }

  public String getCity() {
    return getPreferencesTorg().getString(CITY, null);
  }

  public void setCity(String city) {
    getEditor().putString(CITY, city).commit();
  }

  public String getCityId() {
    return getPreferencesTorg().getString(CITY_ID, null);
  }

  public void setCityId(String cityId) {
    getEditor().putString(CITY_ID, cityId).commit();
  }

  public void setCityWeight(long weight) {
    getEditor().putLong(CITY_WEIGHT, weight).commit();
  }

  /**
   * Saved as a long but returned through a narrowing cast to int; a weight within int range, such
   * as 5, round-trips unchanged.
   */
  public int getCityWeight() {
    return (int) getPreferencesTorg().getLong(CITY_WEIGHT, 0);
  }


  /**
   * Coordinates are stored as integer microdegrees: stored values 55750000 and 37620000 come back
   * as 55.75 and 37.62.
   */
  public Pair<Double, Double> getLocation() {
    final SharedPreferences prefs = getPreferencesTorg();
    final int lat = prefs.getInt(LOCATION_LAT, 0);
    final int lon = prefs.getInt(LOCATION_LON, 0);

    // A zero in either coordinate is taken as no saved location, so null is returned; setLocation
    // refuses zeros for the same reason.
    if (lon != 0 && lat != 0) {
      // convert microdegrees to double
      return new Pair<Double, Double>(lat / 1000000.0, lon / 1000000.0);
    }
    return null;
  }

  public void setLocation(Double lat, Double lon) {
    // The Double arguments are unboxed for the comparison; a zero is refused because getLocation
    // uses zero to mean unset.
    if ((lon == 0) || (lat == 0)) {
      throw new RuntimeException("invalid location");
    }
    // convert degrees to microdegrees
    getEditor().putInt(LOCATION_LAT, (int)(lat * 1000000)).commit();
    // Each coordinate is scaled by 1000000 and cast, which truncates toward zero: 55.7512345 is
    // stored as 55751234. Latitude has already been committed by the time this second commit runs.
    getEditor().putInt(LOCATION_LON, (int)(lon * 1000000)).commit();
  }

  /**
   * The no-argument overload removes both coordinates, so getLocation returns null afterwards.
   */
  public void setLocation() {
    getEditor().remove(LOCATION_LAT).commit();
    getEditor().remove(LOCATION_LON).commit();
  }

  /**
   * Returns the cached static value if there is one. Otherwise it asks the package manager for
   * this package's versionName and prefixes it with v, so a versionName X gives vX. Any exception
   * from the lookup yields null instead of propagating.
   */
  public String getVersionId() {
    if (PreferencesService.version != null)
      return PreferencesService.version;
    PackageInfo packageInfo;
    try {
      packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (Exception e) {
      return null;
    }
    return "v" + packageInfo.versionName;
  }

  public String getDefaultCity() {
    return context.getString(R.string.default_city);
  }

  /**
   * The three string resources are joined with no separators, so any slash between domain,
   * protocol version and function name must be inside the resources themselves.
   */
  public String getServerPath(int apiFunctionResId) {
    return context.getString(R.string.server_domain_path) +
        context.getString(R.string.server_protocol_version) +
        context.getString(apiFunctionResId);
  }

  public void setCatalogHash(String value) {
    getEditor().putString(CATALOG_HASH, value).commit();
  }

  public String getCatalogHash() {
    // Returns the empty string rather than null when nothing is stored; getServerTimeStamp does
    // the same.
    return getPreferencesTorg().getString(CATALOG_HASH, "");
  }

  public String getServerTimeStamp() {
    return getPreferencesTorg().getString(SERVER_TIMESTAMP, "");
  }

  public void setServerTimeStamp(String timeStamp) {
    getEditor().putString(SERVER_TIMESTAMP, timeStamp).commit();
  }

  /**
   * Each suggestion is a key, so the list holds no duplicates, and its order is whatever the key
   * set of the returned map gives, not insertion order.
   */
  public ArrayList<String> getSavedSuggestions() {
    SharedPreferences preferences = context.getSharedPreferences(SUGGEST_PREFERENCES, Context.MODE_PRIVATE);
    Map<String,?> values = preferences.getAll();
    return new ArrayList<String>(values.keySet());
  }

  public void addSuggestion(String text) {
    SharedPreferences preferences = context.getSharedPreferences(SUGGEST_PREFERENCES, Context.MODE_PRIVATE);
    // The value is always empty; only the key carries the text, so adding the same text again
    // overwrites the same entry.
    preferences.edit().putString(text, "").commit();
  }

  public boolean getMale() {
    // Defaults to true when unset.
    return getPreferencesTorg().getBoolean(IS_MALE, true);
  }

  public void setMale(boolean iMale) {
     getEditor().putBoolean(IS_MALE, iMale).commit();
  }

  public String getBirthday() {
    return getPreferencesTorg().getString(BIRTHDAY, null);
  }

  public void setBirthday(String birthday) {
    getEditor().putString(BIRTHDAY, birthday).commit();
  }

  public String getRegion() {
    return getPreferencesTorg().getString(REGION, null);
  }

  public void setRegion(String region) {
    getEditor().putString(REGION, region).commit();
  }

  public String getCountry() {
    return getPreferencesTorg().getString(COUNTRY, null);
  }

  public void setCountry(String country) {
    getEditor().putString(COUNTRY, country).commit();
  }

  public void setOutdated() {
    // No method sets the flag back to false; it stays true in this version's file, and a new
    // version's file starts without it.
    getEditor().putBoolean(APP_OUTDATED, true).commit();
  }

  public boolean isOutdated() {
    return getPreferencesTorg().getBoolean(APP_OUTDATED, false);
  }

  public void setOutdatedUrl(String text) {
    getEditor().putString(APP_OUTDATED_URL, text).commit();
  }

  public String getOutdatedUrl() {
    return getPreferencesTorg().getString(APP_OUTDATED_URL, null);
  }

  public void setOutdatedMessage(String text) {
    getEditor().putString(APP_OUTDATED_MESSAGE, text).commit();
  }

  public String getOutdatedMessage() {
    return getPreferencesTorg().getString(APP_OUTDATED_MESSAGE, null);
  }

  public String getVendorId() {
    if (context == null)
      ;
    return null;
  }

  /**
   * Each name from getBannerNames is resolved to a drawable id in this package. getIdentifier
   * gives 0 for a name with no match, and such names are dropped, so this list can be shorter than
   * the names list.
   */
  public List<Integer> getBannerIds() {
    List<String> mBannerNames = getBannerNames();
    List<Integer> mBannerIds = new ArrayList<Integer>();
    for (String s : mBannerNames) {
      int res = context.getResources().getIdentifier(s, "drawable", context.getPackageName());
      if (res > 0)
        mBannerIds.add(res);
    }
    return mBannerIds;
  }

  /**
   * Builds a new list on every call, so a caller can change it without affecting later calls.
   */
  public List<String> getBannerNames() {
    List<String> mBannerNames = new ArrayList<String>();
    mBannerNames.add("banner_horo");
    mBannerNames.add("banner_good");
    mBannerNames.add("banner_hit");
    return mBannerNames;
  }

}
