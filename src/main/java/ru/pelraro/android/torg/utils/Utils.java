/*
 * Static helpers shared across the app: lenient parsing of strings into numbers, flags and dates,
 * Base64 text in windows-1251, HTML-styled price labels, Russian count suffixes, network checks,
 * JSON files in private app storage, and phone-number normalization. The parse and decode helpers
 * log failures under TAG and return a fallback value instead of throwing. serializeJson and
 * deserializeJson use the same key as the file name, so a read only works after a write with that
 * key and a class the stored JSON maps onto. getDIP caches the display density in the public
 * static scale field, which every caller shares.
 */
package ru.pelraro.android.torg.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.util.support.Base64;

import ru.pelraro.android.torg.R;
import ru.pelraro.android.torg.widgets.TorgTextView;

/**
 * Final with a private constructor, so it holds only static members and is never instantiated.
 */
public final class Utils {

	/**
	 * Built through logTag, so the value is "Torg/Utils".
	 */
	private static final String TAG = logTag(Utils.class);
	/**
	 * Charset used both ways by the Base64 helpers: decoded bytes are read as windows-1251 and
	 * text is turned into windows-1251 bytes before encoding.
	 */
	private static final String ENCODING = "windows-1251";
    /**
     * Zero means the density has not been read yet; getDIP fills it on first use and reuses it
     * afterwards.
     */
    public static float scale = 0;


	/**
	 * Matches a whole string of "+7" or "8" followed by 7 to 12 digits; formatPhoneNumber uses
	 * matches(), so nothing may come before or after.
	 */
	private static final Pattern patternPhoneNumber = Pattern.compile("(?:\\+7|8)\\d{7,12}");

	private Utils() {
	}

	/**
	 * Whitespace is not treated as empty, so " " returns false.
	 */
	public static boolean isNullOrEmpty(String source) {
		return source == null || source.length() == 0;
	}

    /**
     * Multiplies seconds by 1000 to get milliseconds; null, empty or unparsable input falls back
     * to 0 and gives the epoch instant.
     */
    public static Date safeParseUnixTimestamp(String value) {
        return new Date(safeParseLong(value, 0L) * 1000);
    }

	/**
	 * Returns null, not zero, when the value is missing or invalid.
	 */
	public static Long safeParseLong(String value) {
		return safeParseLong(value, null);
	}

    /**
     * Bold, enlarged formatted price followed by the currency in small grey text; the currency
     * string is placed into the HTML as given.
     */
    public static Spanned cardPriceConverter(Context context, Double price, String Currency){

        return Html.fromHtml("<b><big>" + Constants.getMoneySpaceFormatter().format(price) + "</big></b>" +
                " <font color=\"#999999\"> <small>" + Currency + "</small></font>" );

    }

    /**
     * Same layout as cardPriceConverter, with the localized price_from string in small grey text
     * before the amount.
     */
    public static Spanned cardPriceConverterFrom(Context context, Double price, String Currency){

        return Html.fromHtml("<font color=\"#999999\"> <small>" + context.getString(R.string.price_from) +
                "</small></font>" + " <b><big>" + Constants.getMoneySpaceFormatter().format(price) + "</big></b>" +
                " <font color=\"#999999\"> <small>" + Currency + "</small></font>" );

    }

    /**
     * Builds a range label like "from X till Y currency"; price1 must be non-null because equals
     * is called on it.
     */
    public static Spanned cardPriceConverterFrom(Context context, Double price1, Double price2, String Currency){

        // Equal bounds collapse into a single amount without the from/till words, e.g. 500.0 and
        // 500.0 show only one 500.
        if (price1.equals(price2)){
            return Html.fromHtml("<b><big>" + Constants.getMoneySpaceFormatter().format(price1) + "</big></b>" +
                    " <font color=\"#999999\"> <small>" + Currency + "</small></font>" );
        }
        else
        {
            return Html.fromHtml("<font color=\"#999999\"> <small>" + context.getString(R.string.price_from) +
                    "</small></font>" + " <b><big>" + Constants.getMoneySpaceFormatter().format(price1) + "</big></b>" +
                    " <font color=\"#999999\"> <small>" + context.getString(R.string.price_till) +
                    "</small></font>" + " <b><big>" + Constants.getMoneySpaceFormatter().format(price2) + "</big></b>" +
                    " <font color=\"#999999\"> <small>" + Currency + "</small></font>");
        }

    }



    public static Spanned offerPriceConverter(Double price, String Currency){

        // A missing offer price is shown as zero instead of failing in the formatter.
        if (price == null){
            price = 0.0;
        }

        return Html.fromHtml("<b><big>" + Constants.getMoneySpaceFormatter().format(price) + "</big></b>" +
                " <font color=\"#999999\"> <small>" + Currency + "</small></font>" );

    }

	/**
	 * Parse failures are logged and swallowed, so "12a" returns defaultValue, while null or ""
	 * return it without any log entry.
	 */
	public static Long safeParseLong(String value, Long defaultValue) {
		Long result = defaultValue;

		if (!isNullOrEmpty(value)) {
			try {
				result = Long.parseLong(value);

			} catch (Exception exception) {
				Log.w(TAG, "An error was caught while parsing a long value:", exception);
			}
		}

		return result;
	}

	public static BigDecimal safeParseBigDecimal(String value) {
		return safeParseBigDecimal(value, null);
	}

	/**
	 * Accepts anything the BigDecimal string constructor accepts, such as "1.5E3"; invalid text is
	 * logged and defaultValue is returned.
	 */
	public static BigDecimal safeParseBigDecimal(String value, BigDecimal defaultValue) {
		BigDecimal result = defaultValue;

		if (!isNullOrEmpty(value)) {
			try {
				result = new BigDecimal(value);
			} catch (Exception exception) {
				Log.w(TAG, "An error was caught while parsing a big decimal value:", exception);
			}
		}

		return result;
	}

	/**
	 * Parse a boolean value according to this rule
	 * 1: true,
	 * else: false
	 */
	public static boolean safeParseBoolean(String value) {
		boolean result = false;

		if (!isNullOrEmpty(value)) {
			try {
				// Only an integer equal to 1 gives true: "2", "0" and "true" give false, and
				// "true" also writes a warning because it is not an integer.
				result = Integer.parseInt(value) == 1;
			} catch (Exception exception) {
				Log.w(TAG, "An error was caught while decoding a boolean value:", exception);
			}
		}

		return result;
	}

	/**
	 * Returns "" for missing input or a decoding failure; decodeBase64String behaves the same way
	 * but returns null in those cases.
	 */
	public static String safeDecodeBase64String(String source) {
		String result = "";

		if (!isNullOrEmpty(source)) {
			try {
				// The Base64 text is ASCII, so the platform charset in getBytes is harmless here;
				// the decoded bytes are then read as windows-1251.
				result = new String(Base64.decode(source.getBytes()), ENCODING);
			} catch (Exception e) {
				Log.w(TAG, "An error was caught while decoding a base64 encoded value:", e);
			}
		}

		return result;
	}

	/**
	 * Null result variant, so callers can tell "no value" from a decoded empty string.
	 */
	public static String decodeBase64String(String source) {
		String result = null;

		if (!isNullOrEmpty(source)) {
			try {
				result = new String(Base64.decode(source.getBytes()), ENCODING);
			} catch (Exception e) {
				Log.w(TAG, "An error was caught while decoding a base64 encoded value:", e);
			}
		}

		return result;
	}
	
	/**
	 * Reads versionName from this app's own package; if the lookup fails the stack trace is
	 * printed and "" is returned.
	 */
	public static String getAppVersion(Context context) {
		String version = "";
		PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Returns a fresh instance each time; SimpleDateFormat keeps mutable parsing state, so one
	 * instance shared across threads would interfere.
	 */
	public static SimpleDateFormat getDateFormat() {

		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Get IPv4 address from first non-loopback interface
	 * @return  address or null
	 */
	public static String getLocalIpAddress() {
		// Interfaces and addresses are scanned in the order the system lists them, and the first
		// IPv4 address that is not loopback wins.
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress inetAddress : Collections.list(intf.getInetAddresses())) {
					if (!inetAddress.isLoopbackAddress()) {
						String inetAddressAsString = inetAddress.getHostAddress();
						// IPv6 addresses are skipped, so a device with only IPv6 addresses gets
						// null.
						boolean isIPv4 = InetAddressUtils.isIPv4Address(inetAddressAsString);
						if (isIPv4) {
							return inetAddressAsString;
						}
					}
				}
			}
		} catch (SocketException e) {
			Log.w(TAG, "An error was caught while getting local IP address", e);
		}
		return null;
	}

	/**
	 * Encodes a string with Base64, using "windows-1251" as charset.
	 */
	public static String encodeWithBase64(String value) {

		// If windows-1251 were unsupported, the input is returned unencoded; a null value is not
		// guarded and throws NullPointerException at getBytes.
		try {
			value = new String(Base64.encodeBytes(value.getBytes(ENCODING)));
		} catch (UnsupportedEncodingException ignored) {
		}

		return value;
	}

	/**
	 * Uses the simple class name, e.g. Utils.class gives "Torg/Utils".
	 */
	public static String logTag(Class current) {
		return "Torg/" + current.getSimpleName();
	}

	/**
	 * Get current network state
	 * @param context
	 * @return true if network is enabled, else - false
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting already counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Check - is current connection established with Wi-Fi network
	 * @param context - context
	 * @return 'true' if is connected with Wi-Fi, else - false
	 */
	public static boolean isConnectedToWiFi(Context context) {
		// Checks the Wi-Fi network info directly rather than the active network, so this can be
		// true while another network is the active one.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * Serializes entity to Json and saves it to a private file
	 * @param entity Entity to save
	 * @param key Name of the file
	 */
	public static void serializeJson(Context context, String key, Object entity) throws IOException {

		// Creates the file under the app files directory before writing; openFileOutput then opens
		// the same name in private mode and truncates it.
		File filepath = new File(context.getFilesDir().getAbsolutePath() + "/" + key);
		filepath.createNewFile();

		ObjectMapper mapper = new ObjectMapper();
		String s = mapper.writeValueAsString(entity);

		// The key is used as a bare file name here, so it must not contain path separators.
		FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
		fos.write(s.getBytes());
		// Any exception from the mapper or the write propagates to the caller as declared.
		fos.close();

	}

	/**
	 * Deserializes entity from Json stored in a private file
	 * @param key Name of the file
	 * @return Deserialized entity
	 * @exception java.io.IOException
	 */
	public static Object deserializeJson(Context context, String key, Class<?> objectClass) throws IOException {

		Object entity;


		// Throws FileNotFoundException (an IOException) when nothing was saved under this key yet.
		FileInputStream fis = context.openFileInput(key);

			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
					fis));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line breaks, so multi-line JSON is joined into one line; JSON syntax
			// does not depend on them.
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}

			ObjectMapper mapper = new ObjectMapper();
			// The caller has to cast the result; Jackson builds an instance of objectClass from
			// the joined text.
			entity = mapper.readValue(sb.toString(), objectClass);

	   return entity;

	}

	/**
	 * Picks the Russian noun form by the count, e.g. 1 gives " модель", 3 gives " модели", 5 and 0
	 * give " моделей".
	 */
	public static String getModelSuffix(int countModels) {
		String result = "";

		// Counts 11 to 19 always take the plural genitive, e.g. 12 gives " моделей" even though
		// its last digit is 2.
		if (countModels > 10 && countModels < 20) {
			result =  " моделей";
		} else {
			// Negative counts give a negative remainder, which hits default, e.g. -1 gives "
			// моделей".
			switch (countModels % 10) {
				case 1:
					result = " модель";
					break;
				case 2:
				case 3:
				case 4:
					result = " модели";
					break;
				case 0:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				default:
					result = " моделей";
			}
		}

		return result;
	}

	/**
	 * Same rule as getModelSuffix for reviews: 21 gives " отзыв", 24 gives " отзыва", 15 gives "
	 * отзывов".
	 */
	public static String getCommentsSuffix(int countComments) {
		String result = "";

		if (countComments > 10 && countComments < 20) {
			result =  " отзывов";
		} else {
			switch (countComments % 10) {
				case 1:
					result = " отзыв";
					break;
				case 2:
				case 3:
				case 4:
					result = " отзыва";
					break;
				case 0:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				default:
					result = " отзывов";
			}
		}

		return result;
	}

    /**
     * Dative forms for a count of reviews; zero is handled first and gives " отзывов".
     */
    public static String getCommentsSuffixDative(int countComments) {
        String result = "";

        // Unlike the other suffix helpers, there is no 11 to 19 branch: the choice depends only on
        // zero and the last digit, so 1 gives " отзыву" and 2 or 5 give " отзывам".
        switch (countComments) {
            case 0:
                result = " отзывов";
                break;
            default:
                switch (countComments % 10) {
                    case 1:
                        result = " отзыву";
                        break;
                    case 2:
                    case 3:
                    case 4:
                        result = " отзывам";
                        break;
                    case 0:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    default:
                        result = " отзывам";
                }
        }

        return result;

    }

	/**
	 * Same digit rule as getModelSuffix, but the three forms come from the offer_one, offer_two
	 * and offer_many string resources, so they follow the device locale.
	 */
	public static String getOffersSuffix(Context context, int offers) {
		String suffix;

		if (offers > 10 && offers < 20) {
			suffix =  context.getString(R.string.offer_many);
		} else {
			switch (offers % 10) {
				case 1:
					suffix =  context.getString(R.string.offer_one);
					break;
				case 2:
				case 3:
				case 4:
					suffix =  context.getString(R.string.offer_two);
					break;
				case 0:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				default:
					suffix =  context.getString(R.string.offer_many);
			}
		}

		return suffix;
	}
	
	/**
	 * Same digit rule for news: 1 gives " новость", 22 gives " новости", 13 gives " новостей".
	 */
	public static String getNewsSuffix(int countNews) {
		String result = "";
		
		if (countNews > 10 && countNews < 20) {
			result =  " новостей";
		} else {
			switch (countNews % 10) {
				case 1:
					result = " новость";
					break;
				case 2:
				case 3:
				case 4:
					result = " новости";
					break;
				case 0:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				default:
					result = " новостей";					
			}
		}
		
		return result;
	}

	/**
	 * Works from the deprecated Date month and day getters, which use the default time zone.
	 */
	public static String getZodiac(Context context, Date date) {
		// Thresholds have to stay in ascending order, because the loop returns the first one
		// greater than the encoded date.
		ArrayList<Pair<Integer, String>> zodiacs = new ArrayList<Pair<Integer, String> >();

		zodiacs.add(new Pair<Integer, String>(120, context.getString(R.string.shooter)));
		zodiacs.add(new Pair<Integer, String>(218, context.getString(R.string.koza)));
		zodiacs.add(new Pair<Integer, String>(320, context.getString(R.string.waterman)));
		zodiacs.add(new Pair<Integer, String>(420, context.getString(R.string.fish)));
		zodiacs.add(new Pair<Integer, String>(521, context.getString(R.string.oven)));
		zodiacs.add(new Pair<Integer, String>(621, context.getString(R.string.telec)));
		zodiacs.add(new Pair<Integer, String>(722, context.getString(R.string.twins)));
		zodiacs.add(new Pair<Integer, String>(823, context.getString(R.string.rak)));
		zodiacs.add(new Pair<Integer, String>(923, context.getString(R.string.lev)));
		zodiacs.add(new Pair<Integer, String>(1023, context.getString(R.string.deva)));
		zodiacs.add(new Pair<Integer, String>(1122, context.getString(R.string.ves)));
		zodiacs.add(new Pair<Integer, String>(1222, context.getString(R.string.scorpio)));
		zodiacs.add(new Pair<Integer, String>(1231, context.getString(R.string.shooter)));

		// getMonth() is zero-based and the day takes the last two digits: 15 March gives 215, and
		// 5 November gives 1005. The thresholds in the list are compared against this number, so
		// they follow the same zero-based month encoding.
		int subDate = date.getMonth() * 100 + date.getDate();

		// Example: 15 March encodes to 215; 120 is not greater, 218 is, so the koza string is
		// returned.
		for (Pair<Integer, String> zodiac: zodiacs) {
			if (subDate < zodiac.first) {
				return zodiac.second;
			}
		}

		// Reached only if no threshold in the list is greater than the encoded date.
		throw new RuntimeException();
	}

    /**
     * Null-tolerant shortcut that lets callers pass a view lookup result directly.
     */
    public static void resizeTextView(TorgTextView view){

        if (view != null){
            view.setResizable();
        }

    }

	/**
	 * Produces a lowercase hexadecimal SHA-1 digest of a string.
	 */
	public static class SHA1 {

		/**
		 * Writes two lowercase hex characters per byte, high nibble first, so a 20-byte digest
		 * becomes 40 characters.
		 */
		private static String convertToHex(byte[] data) {
			StringBuilder buf = new StringBuilder();
			for (byte b : data) {
				// The byte is sign-extended to an int before the shift, and the mask keeps only
				// the high nibble, e.g. (byte) 0xA3 gives 0xA.
				int halfbyte = (b >>> 4) & 0x0F;
				int two_halfs = 0;
				// The post-increment test runs the body exactly twice: first with the high nibble,
				// then with the low nibble that was set at the end of the first pass.
				do {
					buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
					halfbyte = b & 0x0F;
				} while (two_halfs++ < 1);
			}
			return buf.toString();
		}

		public static String sha1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {

			MessageDigest md;
			md = MessageDigest.getInstance("SHA-1");
			byte[] sha1hash;
			// The text is hashed as UTF-8, so the result does not depend on the platform charset.
			byte[] textBytes = text.getBytes("UTF-8");
			md.update(textBytes, 0, textBytes.length);
			sha1hash = md.digest();
			return convertToHex(sha1hash);
		}

	}

    /**
     * Only adds a fixed marker prefix to the message, so non-crash reports stand out in logs.
     */
    public static String fakeException(String exception){
        return "Non-crash Exception ---------------->   " + exception;
    }

    /**
     * Reads the system display density on every call and does not use the cached scale field.
     */
    public static double getScale() {

        return Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Converts dp to pixels, e.g. with density 2.0, 1.5 dp gives Math.round(3.0) = 3.
     */
    public static int getDIP(double dip){

        // Lazy fill of the shared cache; later calls reuse it, so a later density change is not
        // picked up.
        if (scale == 0.0)
            scale = Resources.getSystem().getDisplayMetrics().density;

        return (int) Math.round(scale * dip);

    }

	/**
	 * Normalizes to a Russian number with "+7" or a leading "8", or returns null when the digits
	 * cannot form one.
	 */
	public static String formatPhoneNumber(String phoneNumber) {
		if (phoneNumber == null) {
			return null;
		}

		// Strips everything except digits and '+', e.g. "8 (912) 345-67-89" becomes "89123456789".
		phoneNumber = phoneNumber.replaceAll("[^\\d\\+]+", "");
		// Ten bare digits get a country prefix, e.g. "9123456789" becomes "+79123456789", and
		// eleven digits starting with 7 get a "+"; a number starting with 8, like "89123456789",
		// is left as is.
		if (!phoneNumber.startsWith("+7") && phoneNumber.length() == 10) {
			phoneNumber = "+7" + phoneNumber;
		} else if (phoneNumber.startsWith("7") && phoneNumber.length() == 11) {
			phoneNumber = "+" + phoneNumber;
		}
		// Whatever is left must fully match the pattern; "89123456789" passes as "8" plus ten
		// digits, while "12345" fails and yields null.
		final Matcher m = patternPhoneNumber.matcher(phoneNumber);
		boolean result = m.matches();
		if (!result) {
			phoneNumber = null;
		}

		return phoneNumber;
	}

}
