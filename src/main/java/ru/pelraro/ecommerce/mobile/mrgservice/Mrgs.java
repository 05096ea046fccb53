/*
 * Static helpers used across the SDK: random numbers and clock readings, MD5 hex digests of
 * strings and files, AES encryption and decryption of byte arrays, URL-encoded query strings built
 * from nested maps, and values kept in one private SharedPreferences file. The preference helpers
 * get their context from the Service singleton, so they store and read nothing until that context
 * is set. The public digest and crypto helpers log failures and return null or an empty string
 * instead of throwing.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class Mrgs {
    /**
     * Name of the SharedPreferences file used by every get and set pair below.
     */
    private static final String UserDefKey = "UserDefaultsKey";

    private static final Random rand = new Random();

    /**
     * Returns a value in [min, max): nextInt(max - min) gives 0 to max - min - 1 and then min is
     * added, so random(3, 7) gives 3 to 6. max must be greater than min, or nextInt throws
     * IllegalArgumentException.
     */
    public static int random(int min, int max) {
        return rand.nextInt(max - min) + min;
    }

    /**
     * Seconds since the Unix epoch, narrowed to int.
     */
    public static int timeUnix() {
        return (int) (System.currentTimeMillis()/1000);
    }


    /**
     * Day of the month, 1 to 31, read from a Calendar in the default time zone and locale.
     */
    public static int day() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.DAY_OF_MONTH);
    }

    @Nullable
    public static String generateUniqueId() {
        // The UUID's text form is hashed into a 32-character lowercase hex id, which is null only
        // if md5 fails.
        UUID idOne = UUID.randomUUID();
        return md5(idOne + "");
    }

    @Nullable
    public static String md5(@NotNull String s) {
        String result = null;
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("md5");
            // The string is turned into bytes with the platform default charset before hashing.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder sb = new StringBuilder();
            for (byte aMessageDigest : messageDigest)
                sb.append(String.format("%02X", aMessageDigest));
            // %02X writes each byte as two hex digits and keeps a leading zero. The whole string
            // is then lowercased, so the output has the same format as getMD5Checksum.
            result = sb.toString().toLowerCase();
        } catch (Exception e) {
            CustomLog.error(e);
        }
        return result;
    }

    private static byte[] createChecksum(String filename) throws Exception {
        // Reads the file in 1024-byte chunks and feeds only the bytes actually read into the
        // digest, until read returns -1 at the end of the stream.
        InputStream fis = new FileInputStream(filename);

        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;
        do {
            numRead = fis.read(buffer);
            // A read of 0 bytes adds nothing, and only -1 ends the loop.
            if (numRead > 0) {
                complete.update(buffer, 0, numRead);
            }
        } while (numRead != -1);
        fis.close();
        return complete.digest();
    }

    private static String getMD5Checksum(String filename) throws Exception {
        byte[] b = createChecksum(filename);
        String result = "";
        for (byte aB : b) {
            // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, leading
            // zero included. For example, byte 0x0a gives 10 + 256 = 266, which is "10a" and then
            // "0a". Integer.toString uses lowercase letters.
            result += Integer.toString((aB & 0xff) + 0x100, 16).substring(1);
        }
        return result;
    }

    /**
     * Returns the file's MD5 as lowercase hex, or an empty string after logging if the file can't
     * be read or hashed.
     */
    public static String md5File(String archivePath) {
        String result = "";
        try {
            result = getMD5Checksum(archivePath);
        } catch (Exception e) {
            CustomLog.error(e);
        }
        return result;
    }

    /**
     * The digest is 32 bytes long, the key length both AES helpers accept unchanged.
     */
    private static byte[] sha256(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(data);
        return sha.digest();
    }

    @NotNull
    private static byte[] _encode(@NotNull byte[] source, @NotNull byte[] key) throws Exception {
        byte[] aesKey = key;
        if(32 != key.length){
            aesKey = sha256(key);
        }
        // Padding always adds 1 to 16 bytes. 20 source bytes give (20/16 + 1) * 16 = 32, so 12
        // zeros are added; 16 bytes also give 32, so a full block of 16 zeros is added. The cipher
        // below runs with no padding, so its input must be a whole number of 16-byte blocks.
        int paddedLength = (source.length / 16 + 1) * 16;
        int paddingLength = paddedLength - source.length;
        // zero-pad up to the next multiple of the AES block size
        byte[] original = appendBytes(source, new byte[paddingLength]);

        // keys that are not 32 bytes long are replaced by their SHA-256 hash
        SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
        // ECB without padding encrypts each 16-byte block on its own, and the output is as long as
        // the padded input.
        Cipher cipher = Cipher.getInstance("AES/ECB/NOPADDING");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] plainCopy = new byte[cipher.getOutputSize(original.length)];
        int ptLength = cipher.update(original, 0, original.length, plainCopy, 0);
        // update writes most of the output and doFinal writes whatever remains, starting at
        // ptLength.
        cipher.doFinal(plainCopy, ptLength);
        return plainCopy;
    }

    /**
     * Returns a new array holding b1 followed by b2; neither input is changed.
     */
    public static byte[] appendBytes(byte[] b1, byte[] b2) {
        byte[] result = new byte[b1.length + b2.length];
        // Copy b1 into beginning of result
        System.arraycopy(b1, 0, result, 0, b1.length);
        // Copy b2 into ending of result (starting at end of b1)
        System.arraycopy(b2, 0, result, b1.length, b2.length);
        return result;
    }


    /**
     * Returns the ciphertext, or null after logging if the key or cipher setup throws.
     */
    @Nullable
    public static byte[] encode(@NotNull byte[] source, @NotNull byte[] key) {
        byte[] result = null;
        try {
            result = _encode(source, key);
        } catch (Exception e) {
            CustomLog.error(e);
        }
        return result;
    }




    /**
     * Uses the same key rule as encoding. The source must be a multiple of 16 bytes or doFinal
     * throws, and decode turns that into null. Zero bytes added when encoding stay at the end of
     * the result, so 20 bytes encoded to 32 decode back to 32.
     */
    @NotNull
    private static byte[] _decode(@NotNull byte[] source, @NotNull byte[] key) throws Exception {
        byte[] aesKey = key;
        if(32 != key.length){
            aesKey = sha256(key);
        }
        SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NOPADDING");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] plainCopy = new byte[cipher.getOutputSize(source.length)];

        int ptLength = 0;
        ptLength += cipher.update(source, 0, source.length, plainCopy, 0);
        // ptLength adds up both calls, so the copy below holds exactly the bytes that were
        // produced.
        ptLength += cipher.doFinal(plainCopy, ptLength);

        return copyOfRange(plainCopy, 0, ptLength);
    }

    /**
     * Copies the range [start, end) of the specified array into a new array.
     * If the copy fails, the error is logged and the zero-filled array is returned.
     * @param original source array
     * @param start start
     * @param end end of the range (exclusive)
     * @return copied array
     */
    @NotNull
    static byte[] copyOfRange(byte[] original, int start, int end) {
        int length = end - start;
        byte[] copy = new byte[length];
        try {
            System.arraycopy(original, start, copy, 0, length);
        } catch (Exception e) {
            CustomLog.error(e);
        }
        return copy;
    }


    /**
     * Returns the decrypted bytes, or null after logging on any failure, such as a source length
     * that isn't a multiple of 16.
     */
    @Nullable
    public static byte[] decode(@NotNull byte[] source, @NotNull byte[] key) {
        byte[] result = null;
        try {
            result = _decode(source, key);
        } catch (Exception e) {
            CustomLog.error(e);
        }
        return result;
    }

    /**
     * Nested maps recurse, and the prefix grows as prex[key]. So {a:1, b:{c:2}} gives
     * "a=1&b[c]=2": the nested call returns "b[c]=2&", and only the top level, where prex is null,
     * drops the final '&'.
     */
    static String formatForHTTP(@NotNull CustomMap dict, @Nullable String prex, boolean isKeyOrder) {
        String strResult = "";

        List<Map.Entry> allKeyValues = new LinkedList<Map.Entry>();
        for (Map.Entry element : dict.entrySet())
        {
            allKeyValues.add(element);
        }

        // With isKeyOrder the pairs are sorted by key text ignoring case, so "B" comes after "a".
        // Without it, the map's own iteration order is kept.
        if (isKeyOrder)
            Collections.sort(allKeyValues, new Comparator<Map.Entry>()
            {
                public int compare (@NotNull Map.Entry a, @NotNull Map.Entry b) {
                    return a.getKey().toString().compareToIgnoreCase(b.getKey().toString());
                }
            });

        for (Map.Entry element : allKeyValues)
        {
            Object key = element.getKey();
            Object obj = element.getValue();
            String enKey = URLEncoder.encodeUTF8(key.toString());
            if (obj instanceof CustomMap) {
                // Keys are encoded at each level, but an already built prefix is not encoded
                // again.
                String tmpPrex = "";
                if (prex != null) {
                    tmpPrex = String.format("%s[%s]", prex, enKey);
                } else {
                    tmpPrex = enKey;
                }
                strResult += formatForHTTP((CustomMap) obj, tmpPrex, isKeyOrder);
            } else if (!(obj instanceof List) &&
                    (obj instanceof String ||
                        obj instanceof Integer ||
                        obj instanceof Long ||
                        obj instanceof Double ||
                        obj instanceof Float)
            ) {
                // Only strings and the listed boxed number types are written. Values of any other
                // type, such as booleans, lists or null, are dropped without notice.
                String val = URLEncoder.encodeUTF8(obj.toString());
                if (prex != null)
                    strResult += String.format("%s[%s]=%s&", prex, enKey, val);
                else
                    strResult += String.format("%s=%s&", enKey, val);
            }
        }
        // Nested calls keep their trailing '&' so the caller can append the next pair right after
        // it. An empty result is returned unchanged.
        if (!Utils.isNullOrEmpty(strResult) && prex == null) {
            strResult = strResult.substring(0, strResult.length()-1);
        }
        return strResult;
    }

    /**
     * commit writes synchronously and returns whether the write succeeded. Without a context
     * nothing is stored and the result is false, and the String and boolean forms below work the
     * same way.
     */
    public static boolean setUserDefaults(String key, int value) {
        boolean result = false;
        Context context = Service.instance().getContext();
        if (context!=null) {
            SharedPreferences settings = context.getSharedPreferences(UserDefKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value);
            result = editor.commit();
        }
        return result;
    }

    public static boolean setUserDefaults(String key, String value) {
        boolean result = false;
        Context context = Service.instance().getContext();
        if (context!=null) {
            SharedPreferences settings = context.getSharedPreferences(UserDefKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            result = editor.commit();
        }
        return result;
    }

    public static boolean setUserDefaults(String key, boolean value) {
        boolean result = false;
        Context context = Service.instance().getContext();
        if (context!=null) {
            SharedPreferences settings = context.getSharedPreferences(UserDefKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, value);
            result = editor.commit();
        }
        return result;
    }

    /**
     * defValue is returned when the key is absent. Without a context the result is 0.
     */
    public static int getUserDefaults(String key, int defValue) {
        int value = 0;
        Context context = Service.instance().getContext();
        if (context!=null) {
            value = context.getSharedPreferences(UserDefKey, Context.MODE_PRIVATE).getInt(key, defValue);
        }
        return value;
    }

    /**
     * Without a context, defValue is returned.
     */
    public static boolean getUserDefaults(String key, boolean defValue) {
        boolean value = defValue;
        Context context = Service.instance().getContext();
        if (context!=null) {
            value = context.getSharedPreferences(UserDefKey, Context.MODE_PRIVATE).getBoolean(key, defValue);
        }
        return value;
    }

    /**
     * Without a context the result is null.
     */
    @Nullable
    public static String getUserDefaults(String key, @Nullable String defValue) {
        String value = null;
        Context context = Service.instance().getContext();
        if (context!=null) {
            value = context.getSharedPreferences(UserDefKey, Context.MODE_PRIVATE).getString(key, defValue);
        }
        return value;
    }

    /**
     * The items' texts with the separator between them: [a, b] and "," give "a,b".
     */
    static String join(java.util.Collection<?> items, String separator) {
        StringBuilder out = new StringBuilder();
        // before is empty for the first item, so the separator only goes between items, and an
        // empty collection gives "".
        String before = "";
        for (Object item : items) {
            out.append(before).append(item);
            before = separator;
        }
        return out.toString();
    }
}
