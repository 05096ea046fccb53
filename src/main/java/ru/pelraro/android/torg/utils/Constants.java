/*
 * Holds app-wide values: parameter and extra names, store and template parameter names, PIN and
 * attempt limits, label colours, catalog property keys and service keys. It also has lazily built
 * shared number formatters and methods that return a fresh date formatter on each call. Every
 * member is static and the class is final, so it is used only by name.
 */
package ru.pelraro.android.torg.utils;

import android.graphics.Color;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class Constants {

  //DEFAULTS
  public static final String DATA_INFO = "YOUR_DATA_INFO_KEY";

  // Bugsense
  public static final String BUGSENSE_KEY = "YOUR_BUGSENSE_KEY";

  public static final String PARAM_CATEGORY_NAME  = "categoryName";
  public static final String PARAM_CATEGORY_ID    = "categoryId";
  public static final String PARAM_PROVIDER_ID    = "provider_id";
  public static final String PARAM_OFFER_ID       = "offerId";
  public static final String PARAM_OFFER_NAME     = "offerName";
  public static final String PARAM_STORE_NAME     = "storeName";
  public static final String PARAM_CARD_ID        = "cardId";
  public static final String PARAM_CARD_NAME      = "cardName";
  public static final String PARAM_AMOUNT         = "amount";
  public static final String PARAM_PARAMS         = "params";
  public static final String PARAM_TYPE           = "type";
  public static final String PARAM_NAME           = "name";
  public static final String PARAM_KEY            = "key";
  public static final String PARAM_IS_FROM_CARD_ACTIVITY = "from_card_activity";
  public static final String PARAM_PROVIDER_OBJECT = "provider_object";

  // address param
  public static final String STORE_PARAM_ACCOUNT = "account";
  /**
   * Some of these values equal other keys: account matches TEMPLATE_PARAM_ACCOUNT and amount
   * matches PARAM_AMOUNT, so in a single map they address the same entry.
   */
  public static final String STORE_PARAM_COUNTRY = "country";
  public static final String STORE_PARAM_REGION = "region";
  public static final String STORE_PARAM_CITY = "city";
  public static final String STORE_PARAM_CITY_ID = "city_id";
  public static final String STORE_PARAM_AMOUNT = "amount";
  public static final String STORE_PARAM_AGREED = "agreed";

  // template param
  public static final String TEMPLATE_PARAM_ACCOUNT = "account";
  public static final String TEMPLATE_PARAM_PREFIX = "prefix";
  public static final String TEMPLATE_PARAM_NUMBER = "number";

  public static final String STORE_PHONE_PREFIX = "+7";

  public static final int RESULT_TEMPLATE = 19088743;

  public static final String CITY_SELECT_BY_USER = "by_user";

  public static final String PARAM_PARAMS_MAP     = "params_map";
  public static final String PARAM_DEFAULT_PARAMETERS = "default_parameters";
  public static final String PARAM_DEFAULT_AMOUNT = "default_amount";
  public static final String PARAM_INVERSE = "inverse";
  public static final String PARAM_URLS = "urls";
  public static final String PARAM_URL = "url";
  public static final String PARAM_PAYMENT = "payment";
  public static final String PARAM_INVOICE = "invoice";
  public static final String PARAM_QUERY = "query";
  public static final String PARAM_PRICE = "price";
  public static final String PARAM_SORT = "sort";
  public static final String PARAM_VALUE = "value";
  public static final String PARAM_HOROSCOPE_PUSH_UPDATE = "horoscope_push_update";
  public static final String PARAM_TEMPLATE_ID = "template_id";
  public static final String PARAM_COMMENTS_COUNT = "commentsCount";

  public static final int PICTURE_NUMBER_REQUEST_CODE = 111;
  public static final String PARAM_PICTURE_NUMBER = "picture_number";

  //LOCALE
  public static final Locale LOCALE = new Locale("ru-RU");
  public static final String ENCODING = "windows-1251";

  //CONSTANTS

  public static final int MIN_PIN_LENGTH = 4;

  public static final int MAX_PIN_LENGTH = 6;

  public static final int MAX_ATTEMPTS = 5;

  /**
   * Parsed once, when the class loads; parseColor turns a six-digit hex string into an ARGB int
   * with full alpha.
   */
  public static final int NORMAL_LABEL_COLOR = Color.parseColor("#CCCCCC");

  public static final int ERROR_LABEL_COLOR = Color.parseColor("#BA2D16");

  /**
   * These four fields are volatile so that the unsynchronized null checks below see an assignment
   * another thread made under the lock.
   */
  private volatile static DecimalFormat moneyFormatter;

  private volatile static DecimalFormat moneyTextFormatter;

  private volatile static DecimalFormat moneyFullTextFormatter;

  private volatile static DecimalFormat moneySpaceFormatter;

  /**
   * Double-checked locking on the class creates this formatter at most once and then shares it.
   * With the pattern #####0.00, 1234.5 formats as 1234.50: at least one integer digit and exactly
   * two decimals, using the decimal separator from LOCALE's symbols.
   */
  public static DecimalFormat createMoneyFormatter() {
    if (moneyFormatter == null) {
      synchronized (Constants.class) {
        if (moneyFormatter == null) {
          moneyFormatter = (DecimalFormat) DecimalFormat.getInstance(Constants.LOCALE);
          moneyFormatter.applyPattern("#####0.00");
        }
      }
    }

    return moneyFormatter;
  }

  /**
   * Same lazy creation; the pattern ###,##0.00 groups every three digits, so 1234567.5 becomes
   * 1,234,567.50 written with LOCALE's grouping and decimal symbols.
   */
  public static DecimalFormat createMoneyTextFormatter() {
    if (moneyTextFormatter == null) {
      synchronized (Constants.class) {
        if (moneyTextFormatter == null) {
          moneyTextFormatter = (DecimalFormat) DecimalFormat.getInstance(Constants.LOCALE);
          moneyTextFormatter.applyPattern("###,##0.00");
        }
      }
    }

    return moneyTextFormatter;
  }

  /**
   * Same grouping and two decimals as the text formatter, followed by a space and a quoted literal
   * suffix that is printed as is.
   */
  public static DecimalFormat createMoneyFullTextFormatter() {
    if (moneyFullTextFormatter == null) {
      synchronized (Constants.class) {
        if (moneyFullTextFormatter == null) {
          moneyFullTextFormatter = (DecimalFormat) DecimalFormat.getInstance(Constants.LOCALE);
          moneyFullTextFormatter.applyPattern("###,##0.00 'руб.'");
        }
      }
    }

    return moneyFullTextFormatter;
  }

  /**
   * Grouped integers with no fraction digits; DecimalFormat rounds half-even by default, so
   * 1234567.8 prints as 1,234,568 in LOCALE's symbols.
   */
  public static DecimalFormat getMoneySpaceFormatter() {
    if (moneySpaceFormatter == null) {
      synchronized (Constants.class) {
        if (moneySpaceFormatter == null) {
          moneySpaceFormatter = (DecimalFormat) DecimalFormat.getInstance(Constants.LOCALE);
          moneySpaceFormatter.applyPattern("###,###");
        }
      }
    }

    return moneySpaceFormatter;
  }

  /**
   * A new instance is returned on each call because SimpleDateFormat keeps mutable state; it uses
   * the default locale, not LOCALE.
   */
  public static SimpleDateFormat createDateFormatter() {
    return new SimpleDateFormat("dd-MM-yyyy HH:mm");
  }

  /**
   * MMMM spells the month out in the default locale. The non-ASCII letter in the pattern is not a
   * pattern letter, so it is copied as literal text and parsing expects it too.
   */
  public static SimpleDateFormat historyDateFormatter() {
    return new SimpleDateFormat("dd MMMM yyyy в HH:mm");
  }

  public static final String CATALOG_PROPERTY_PROVIDERS = "ru.pelraro.money.catalog.providers";
  public static final String CATALOG_PROPERTY_CATEGORIES = "ru.pelraro.money.catalog.categories";
  public static final String CATALOG_PROPERTY_DATE = "ru.pelraro.money.catalog.date";
  public static final String CATALOG_ALIAS_PHONE = "phone";

  public static final String RURU_TERMGATE = "blnruru";
  public static final String RURU_STORE = "ruru";
  public static final String MAP_API_KEY = "YOUR_MAP_API_KEY";

  public static final String PUSH_SENDER_ID = "YOUR_PUSH_SENDER_ID";
  public static final String PUSH_SECRET = "YOUR_PUSH_SECRET";

  public static final int customMaxItems = 20;
  /**
   * Set from RURU_STORE, so the two always hold the same value.
   */
  public static final String customProviders = RURU_STORE;

}
