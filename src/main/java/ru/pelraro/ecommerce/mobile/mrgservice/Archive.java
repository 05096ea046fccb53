/*
 * Serializes a tree of Java values into a byte array in a tagged binary format. `encodeObject()`
 * writes a header string and then the root object; `encodeObject(Object)` writes a one-byte type
 * tag (the enum ordinal) followed by a payload, and recurses through lists and `CustomMap`s. Ints
 * are four big-endian bytes, doubles and longs are eight little-endian double bytes, and strings
 * are a length followed by UTF-8 bytes. Every write grows `_data` by exactly the bytes needed at
 * `_position`, so the buffer's length always equals the bytes written.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class Archive {
    /**
     * Written first as length plus UTF-8 bytes with no type tag.
     */
    public final String ARCHIVE_HEADER = "Archive AKEB 2012";
    private Object _object;
    private byte[] _data;

    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    private byte[] _bytes;
    private int _position;

    /**
     * Each ordinal is written as the tag byte, so reordering or inserting constants changes the
     * encoded format. For example `dataTypeInt` is 7 and `dataTypeBytes` is 9.
     */
    public enum MRGSArchiveType {
        dataTypeNSDictionary,
        dataTypeNSArray,
        dataTypeNSString,
        dataTypeNSDate,

        dataTypeTrue,
        dataTypeFalse,

        dataTypeDouble,
        dataTypeInt,
        dataTypeLong,

        dataTypeBytes,
        dataTypeCharacter,
    }

    public Archive() {
        _object = null;
    }

    public static Archive archiveWithObject(Object object) {
        Archive archive = new Archive();
        return archive.initWithObject(object);
    }
    /**
     * Resets the buffer and position; `archiveWithObject` calls this, so each new archive starts
     * empty.
     */
    Archive initWithObject(Object object) {
        _data = new byte[0];
        _bytes = _data;
        _object = object;
        _position = 0;
        return this;
    }

    byte[] appendBytes(byte[] firstData, @Nullable byte[] secondData) {
        byte[] result = new byte[firstData.length + (secondData != null ? secondData.length : 0)];
        System.arraycopy(firstData, 0, result, 0, firstData.length);
        if (secondData != null) {
            System.arraycopy(secondData, 0, result, firstData.length, secondData.length);
        }
        return result;
    }

    /**
     * Appends `length` zero bytes; the caller then overwrites them from `_position`, which points
     * at the first new byte.
     */
    void _ensureLength(long length) {
        byte[] extraData = new byte[(int)length];
        _data = appendBytes(_data, extraData);
        _bytes = _data;
    }

    void encodeUnsignedChar(byte unsignedChar) {
        _ensureLength(1);
        _bytes[_position++] = unsignedChar;
    }
    void encodeInt(int integer) {
        _ensureLength(4);
        // `ByteBuffer` is big-endian by default, so 5 is written as 00 00 00 05.
        byte[] bytes = ByteBuffer.allocate(4).putInt(integer).array();

        _bytes[_position++] = bytes[0];
        _bytes[_position++] = bytes[1];
        _bytes[_position++] = bytes[2];
        _bytes[_position++] = bytes[3];
    }

    void encodeDouble(double value) {
        byte[] bytes = new byte[8];
        ByteBuffer.wrap(bytes).putDouble(value);

        _ensureLength(8);
        // Writing the eight big-endian bytes in reverse stores the double little-endian.
        _bytes[_position++] = bytes[7];
        _bytes[_position++] = bytes[6];
        _bytes[_position++] = bytes[5];
        _bytes[_position++] = bytes[4];
        _bytes[_position++] = bytes[3];
        _bytes[_position++] = bytes[2];
        _bytes[_position++] = bytes[1];
        _bytes[_position++] = bytes[0];
    }

    /**
     * Appends raw bytes without `_ensureLength` and moves `_position` to the new end; a null
     * argument appends nothing.
     */
    void encodeDataObject(@Nullable byte[] object) {
        _data = appendBytes(_data, object);
        _bytes = _data;
        _position = _data.length;
    }

    void _encodeStringWithOmitType(String string, boolean omitType) {
        if (!omitType) {
            byte type = (byte)MRGSArchiveType.dataTypeNSString.ordinal();
            encodeUnsignedChar(type);
        }
        byte[] utf8Data = null;
        // Null and empty strings both become a zero length with no bytes after it.
        if (string == null || string.length() == 0) {
            encodeInt(0);
        }
        else {
            try {
                utf8Data = string.getBytes("UTF-8");
                encodeInt(utf8Data.length);
            }
            catch (UnsupportedEncodingException exception) {
                CustomLog.error(exception);
            }

            encodeDataObject(utf8Data);
        }
    }

    void _encodeDate(Date date) {
        byte type = (byte)MRGSArchiveType.dataTypeNSDate.ordinal();
        encodeUnsignedChar(type);
        encodeDouble(date.getTime() * 1000L);
    }

    void _encodeArray(ArrayList object) {
        byte type = (byte)MRGSArchiveType.dataTypeNSArray.ordinal();
        encodeUnsignedChar(type);
        encodeInt(object.size());

        for(Object subObject : object) {
            encodeObject(subObject);
        }
    }

    void _encodeDictionary(CustomMap object) {
        byte type = (byte)MRGSArchiveType.dataTypeNSDictionary.ordinal();
        encodeUnsignedChar(type);
        // Only `String` and `Integer` keys are written: all string-keyed entries first, then the
        // integer-keyed ones, each group after its count. Entries with other key types are
        // dropped.
        ArrayList<Object> unsignedIntKeys = new ArrayList<>();
        ArrayList<Object> stringKeys = new ArrayList<>();

        for (Object key : object.keySet()) {
            if (key instanceof String) {
                stringKeys.add(key);
            }
            else if (key instanceof Integer) {
                unsignedIntKeys.add(key);
            }
        }

        encodeInt(stringKeys.size());
        for (Object key : stringKeys) {
            _encodeStringWithOmitType(key.toString(), true);
            encodeObject(object.get(key));
        }

        encodeInt(unsignedIntKeys.size());
        for (Object key : unsignedIntKeys) {
            encodeInt((int)key);
            encodeObject(object.get(key));
        }
    }

    void _encodeData(byte[] object) {
        byte type = (byte)MRGSArchiveType.dataTypeBytes.ordinal();
        encodeUnsignedChar(type);
        encodeInt(object.length);
        for(byte b: object) {
            encodeUnsignedChar(b);
        }
    }

    void _encodeCharacter(Character object) {
        byte type = (byte)MRGSArchiveType.dataTypeCharacter.ordinal();
        encodeUnsignedChar(type);
        _ensureLength(1);
        // Only the low 8 bits of the char are kept; for example, 'A' (0x41) stays 0x41.
        _bytes[_position++] = (byte)object.charValue();
    }

    void encodeObject(Object object) {
        // Example: `Integer` 5 becomes 07 00 00 00 05, the tag followed by the big-endian value.
        if (object instanceof Integer){
            byte type = (byte)MRGSArchiveType.dataTypeInt.ordinal();
            encodeUnsignedChar(type);
            encodeInt((int)object);
            return;
        }
        if (object instanceof Long){
            byte type = (byte)MRGSArchiveType.dataTypeLong.ordinal();
            encodeUnsignedChar(type);
            // A long is stored as a double, so values above 2^53 lose precision.
            encodeDouble((double)(long)object);
            return;
        }
        if (object instanceof Double){
            byte type = (byte)MRGSArchiveType.dataTypeDouble.ordinal();
            encodeUnsignedChar(type);
            encodeDouble((double)object);
            return;
        }
        if (object instanceof Boolean){
            boolean value = (boolean)object;
            if (value) {
                byte type = (byte)MRGSArchiveType.dataTypeTrue.ordinal();
                encodeUnsignedChar(type);
            }
            else {
                byte type = (byte)MRGSArchiveType.dataTypeFalse.ordinal();
                encodeUnsignedChar(type);
            }
            return;
        }
        if (object instanceof String){
            _encodeStringWithOmitType(object.toString(), false);
            return;
        }
        if (object instanceof Date){
            _encodeDate((Date)object);
            return;
        }
        if (object instanceof ArrayList){
            _encodeArray((ArrayList)object);
            return;
        }
        if (object instanceof CustomMap){
            _encodeDictionary((CustomMap)object);
            return;
        }
        if (object instanceof byte[]){
            _encodeData((byte[]) object);
            return;
        }
        // Null and any type not matched above write nothing at all, not even a tag.
        if (object instanceof Character){
            _encodeCharacter((Character)object);
        }
    }

    void encodeHeader() {
        _encodeStringWithOmitType(ARCHIVE_HEADER, true);
    }

    /**
     * Each call appends another header and object to the same buffer, so call it once after
     * `initWithObject`.
     */
    byte[] encodeObject() {
        encodeHeader();
        encodeObject(_object);
        return _data;
    }
}
