/*
 * Wraps one SQLite file per database name behind a shared cache of helpers, and builds SQL text
 * for lookups, listing, counting, deletes and saves from maps and lists of values. Callers get an
 * instance through shredController, which registers it by name and fixes its on-disk path. Each
 * query helper then opens the database through the overridden getWritableDatabase, runs one
 * statement and closes it again. Filters turn each map entry into an AND clause after WHERE 1, and
 * a raw after string is pasted in before the terminator. The read-only flag stops removes, saves
 * and truncates before their statements are built.
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang.StringUtils;

public class MRGSSqlite extends SQLiteOpenHelper {

    /**
     * Order matters: save reads the "_mode" entry as an index into values(), so 0 is None, 1
     * Insert, 2 Update and 3 Replace.
     */
    static public enum MRGSSQLITEMODES { MRGSSqlModeNone, MRGSSqlModeInsert, MRGSSqlModeUpdate, MRGSSqlModeReplace };

    /**
     * Static cache of helpers keyed by database name only, so a later call with the same name but
     * another path or read-only flag gets the first instance back unchanged.
     */
    static MRGSMap _sharedControllerMap = null;
    private String _dataBasePath = null;
    private String _dataBaseName = null;
    private String _dataBaseFullPath = null;
    /**
     * When true, remove and save return 0 and truncate returns false without touching the
     * database.
     */
    private boolean _readonly;
    private Context _context = null;
    /**
     * Passed to the helper as the schema version; onCreate and onUpgrade only log, so tables come
     * from createTable rather than from version changes.
     */
    private static int _dataBaseVersion = 1;

    /**
     * Copies the file in 1024-byte chunks until read returns zero or -1, then flushes and closes
     * both streams.
     */
    private void _copyDataBase(String oldPath, String newPath) throws IOException {
        InputStream myInput = new FileInputStream(oldPath);
        OutputStream myOutput = new FileOutputStream(newPath);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0){
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Удаляет все бд
     */
    private void removeAllDataBase() {
        // Clears both the configured database directory and the "databases" directory under the
        // writable app path.
        MRGSFileManager.removeContentOfDirectory(MRGSFileManager.getWritableAppPath() + _dataBasePath);
        MRGSFileManager.removeContentOfDirectory(MRGSFileManager.getWritableAppPath() + "databases");
    }

    /**
     * Проверяет наличие бд
     * @param dbPath Путь к базе
     * @return Существует/не существует
     */
    private boolean checkDataBase(String dbPath) {
        return MRGSFileManager.existFile(dbPath);
    }

    /**
     * Every value is turned into text and wrapped as an escaped SQL string literal, so the number
     * 5 becomes '5'; String.valueOf turns null into the text null, which is why the filter
     * builders send null to IS NULL instead of here.
     */
    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Quotes each element and joins them with ", ", e.g. a list of 1 and 2 gives '1', '2' for use
     * inside IN (...).
     */
    private static String quoteList(MRGSList values) {
        MRGSList quoted = new MRGSList();
        for (Object value : values) quoted.add(quote(value));
        return StringUtils.join(quoted, ", ");
    }

    public static MRGSSqlite shredController(Context context, String dataBasePath, String dataBaseName) {
        return shredController(context, dataBasePath, dataBaseName, false, false);
    }

    public static MRGSSqlite shredController(Context context, String dataBasePath, String dataBaseName, boolean readonly) {
        return shredController(context, dataBasePath, dataBaseName, readonly, false);
    }

    /**
     * Creates and registers a helper only when none is cached for this name, then always returns
     * the cached entry; initWithDatabase is what puts the new instance into the map.
     */
    public static MRGSSqlite shredController(Context context, String dataBasePath, String dataBaseName, boolean readonly, boolean copy) {
        if (_sharedControllerMap == null) {
            _sharedControllerMap = new MRGSMap();
        }

        if (_sharedControllerMap.objectForKey(dataBaseName) == null) {
            MRGSSqlite temp = new MRGSSqlite(context, dataBaseName);
            temp.initWithDatabase(dataBasePath, dataBaseName, readonly, copy);
        }

        return (MRGSSqlite) _sharedControllerMap.objectForKey(dataBaseName);
    }

    public MRGSSqlite(Context context, String name) {
        super(context, name, null, _dataBaseVersion);

        _context = context;
    }

    MRGSSqlite initWithDatabase(String dataBasePath, String dataBaseName, boolean readonly, boolean copy) {
        // Registering before the fields are set is what lets shredController find this instance
        // right after the call.
        _sharedControllerMap.setObject(dataBaseName, this);
        _readonly = readonly;

        _dataBasePath = dataBasePath;
        _dataBaseName = dataBaseName;
        // Joins writable app path, directory and file name and collapses doubled slashes, so "a/"
        // + "/db/" + "x.db" gives a/db/x.db.
        _dataBaseFullPath = (MRGSFileManager.getWritableAppPath() + dataBasePath + dataBaseName).replace("//", "/");

        return this;
    }

    /**
     * Returns true at once when the table already exists; otherwise runs the given CREATE
     * statement and reports whether a table with that name now exists, so a command creating a
     * differently named table yields false.
     */
    boolean createTable(String tableName, String command) {
        SQLiteDatabase db = getWritableDatabase();

        if(isTableExists(tableName)) {
            return true;
        } else {
            db.execSQL(command);
            db.close();

            return isTableExists(tableName);
        }
    }

    public MRGSMap get(String tableName, Object vars) {
        return get(tableName, vars, "", "id");
    }

    public MRGSMap get(String tableName, Object vars, String after) {
        return get(tableName, vars, after, "id");
    }

    /**
     * Returns null when the table is missing and an empty map when given an empty filter map. A
     * map filter adds one clause per entry, a list filters key with IN, a single value filters key
     * with =, and null filters key IS NULL. Selecting rowid first keeps the row id in the result
     * even when the table has no column of that name.
     */
    public MRGSMap get(String tableName, Object vars, String after, String key) {
        if(!isTableExists(tableName)) {
            return null;
        }

        String sql = String.format("SELECT rowid AS rowid, * FROM `%s` AS t WHERE 1 ", tableName);

        if(vars != null){
            if(vars instanceof MRGSMap){
                if(((MRGSMap) vars).size() < 1) {
                    return new MRGSMap();
                }

                for (Object itKey : ((MRGSMap) vars).keySet()) {
                    Object itValue = ((MRGSMap) vars).objectForKey(itKey);
                    if (itValue == null) {
                        sql += String.format(" AND `%s` IS NULL ", itKey);
                    } else if (itValue instanceof MRGSList) {
                        sql += String.format(" AND `%s` IN (%s) ", itKey, quoteList((MRGSList) itValue));
                    } else {
                        // For example {"name": "a"} adds  AND `name` = 'a' .
                        sql += String.format(" AND `%s` = %s ", itKey, quote(itValue));
                    }
                }
            } else if(vars instanceof MRGSList) {
                sql += String.format(" AND `%s` IN (%s) ", key, quoteList((MRGSList) vars));
            } else {
                sql += String.format(" AND `%s` = %s ", key, quote(vars));
            }
        } else {
            sql += String.format(" AND `%s` IS NULL ", key);
        }

        // LIMIT 1 matters because getQueryRow merges every returned row into one map.
        sql += after + " LIMIT 1;";
        MRGSLog.v(String.format("SQL GET = [%s]", sql));

        return getQueryRow(sql);
    }

    public MRGSList list(String tableName) {
        return list(tableName, null, "", "id");
    }

    public MRGSList list(String tableName, Object vars) {
        return list(tableName, vars, "", "id");
    }

    public MRGSList list(String tableName, Object vars, String after) {
        return list(tableName, vars, after, "id");
    }

    /**
     * Only null or a map filter is accepted: null lists every row, an empty map or any other type
     * returns an empty list, and a missing table returns null.
     */
    public MRGSList list(String tableName, Object vars, String after, String key) {
        if(!isTableExists(tableName)) {
            return null;
        }
        String sql = String.format("SELECT rowid AS rowid, * FROM `%s` AS t WHERE 1 ", tableName);

        if(vars != null) {
            if ((vars instanceof MRGSMap)) {
                if(((MRGSMap) vars).size() < 1) {
                    return new MRGSList();
                }

                for (Object itKey : ((MRGSMap) vars).keySet()) {
                    Object itValue = ((MRGSMap) vars).objectForKey(itKey);
                    if (itValue == null) {
                        sql += String.format(" AND `%s` IS NULL ", itKey);
                    } else if (itValue instanceof MRGSList) {
                        sql += String.format(" AND `%s` IN (%s) ", itKey, quoteList((MRGSList) itValue));
                    } else {
                        sql += String.format(" AND `%s` = %s ", itKey, quote(itValue));
                    }
                }
            } else {
                return new MRGSList();
            }
        }

        sql += after + " ;";
        MRGSLog.v(String.format("SQL LIST = [%s]", sql));

        return getQueryArray(sql);
    }

    public int remove(String tableName, Object vars) {
        return remove(tableName, vars, "", "id");
    }

    public int remove(String tableName, Object vars, String after) {
        return remove(tableName, vars, after, "id");
    }

    /**
     * Returns the number of deleted rows, or 0 when the table is missing, the helper is read-only,
     * vars is null or an empty map. A list deletes by key with IN, so a list of 3 and 4 gives  AND
     * `id` IN ('3', '4') .
     */
    public int remove(String tableName, Object vars, String after, String key) {
        if(!isTableExists(tableName)) {
            return 0;
        }

        if(_readonly) {
            return 0;
        }

        String sql = String.format("DELETE FROM `%s` WHERE 1 ", tableName);

        if(vars == null) {
            return 0;
        }

        if(vars instanceof MRGSMap) {
            if(((MRGSMap) vars).size() < 1) {
                return 0;
            }

            for (Object itKey : ((MRGSMap) vars).keySet()) {
                Object itValue = ((MRGSMap) vars).objectForKey(itKey);
                if (itValue == null) {
                    sql += String.format(" AND `%s` IS NULL ", itKey);
                } else if (itValue instanceof MRGSList) {
                    sql += String.format(" AND `%s` IN (%s) ", itKey, quoteList((MRGSList) itValue));
                } else if (vars instanceof Integer || vars instanceof Double || vars instanceof Long || vars instanceof Boolean) {
                    sql += String.format(" AND `%s` = %s ", itKey, itValue);
                } else {
                    sql += String.format(" AND `%s` = %s ", itKey, quote(itValue));
                }
            }
        } else if(vars instanceof MRGSList) {
            sql += String.format(" AND `%s` IN (%s) ", key, quoteList((MRGSList) vars));
        } else if(vars instanceof Integer || vars instanceof Double || vars instanceof Long || vars instanceof Boolean) {
            // Numbers and booleans are written unquoted, e.g. 7 gives  AND `id` = 7 .
            sql += String.format(" AND `%s` = %s ", key, vars);
        } else {
            sql += String.format(" AND `%s` = %s ", key, quote(vars));
        }

        sql += after + " ;";
        MRGSLog.v(String.format("SQL REMOVE = [%s]", sql));

        return execQueryWithChanges(sql);
    }

    public int count(String tableName) {
        return count(tableName, null, "");
    }

    public int count(String tableName, Object vars) {
        return count(tableName, vars, "");
    }

    /**
     * Counts matching rows with the same map filter as list; null counts the whole table, while an
     * empty map, any non-map filter or a missing table gives 0.
     */
    public int count(String tableName, Object vars, String after) {
        if(!isTableExists(tableName)) {
            return 0;
        }

        String sql = String.format("SELECT count(*) FROM `%s` AS t WHERE 1 ", tableName);

        if(vars != null) {
            if ((vars instanceof MRGSMap)) {
                if (((MRGSMap) vars).size() < 1) {
                    return 0;
                }

                for (Object itKey : ((MRGSMap) vars).keySet()) {
                    Object itValue = ((MRGSMap) vars).objectForKey(itKey);
                    if (itValue == null) {
                        sql += String.format(" AND `%s` IS NULL ", itKey);
                    } else if (itValue instanceof MRGSList) {
                        sql += String.format(" AND `%s` IN (%s) ", itKey, quoteList((MRGSList) itValue));
                    } else {
                        sql += String.format(" AND `%s` = %s ", itKey, quote(itValue));
                    }
                }
            } else {
                return 0;
            }
        }

        sql += after + " ;";
        MRGSLog.v(String.format("SQL COUNT = [%s]", sql));

        return getQueryInt(sql);
    }

    public int save(String tableName, MRGSMap vars) {
        return (_readonly ? 0 : save(tableName, vars, "id", ""));
    }

    public int save(String tableName, MRGSMap vars, String key) {
        return (_readonly ? 0 : save(tableName, vars, key, ""));
    }

    /**
     * The special "_mode" and "_set" entries are taken out of the caller's map before the
     * remaining entries become columns. Without an explicit mode, an update is chosen when there
     * is a "_set" clause, a key value or an after string, and an insert otherwise; for example
     * {"name": "a"} inserts, while {"id": 5, "name": "a"} updates the row whose id is '5'.
     */
    public int save(String tableName, MRGSMap vars, String key, String after) {
        if(_readonly) {
            return 0;
        }

        Object id = vars.objectForKey(key);
        String append = "";
        MRGSSQLITEMODES mode = MRGSSQLITEMODES.MRGSSqlModeNone;

        if(vars.objectForKey("_mode") != null) {
            mode = MRGSSQLITEMODES.values()[Integer.parseInt(vars.objectForKey("_mode").toString())];
            vars.remove("_mode");
        }

        if(vars.objectForKey("_set") != null) {
            append = vars.objectForKey("_set").toString();
            vars.remove("_set");
        }

        // A raw "_set" clause with no key value but with an after condition is refused and returns
        // 0.
        if((append.length() > 0) && (id == null) && (after.length() >= 1)) {
            return 0;
        }

        if(mode == MRGSSQLITEMODES.MRGSSqlModeNone) {
            mode = (((append.length() > 0) || (id != null) || (after.length() > 0)) ? MRGSSQLITEMODES.MRGSSqlModeUpdate : MRGSSQLITEMODES.MRGSSqlModeInsert);
        }

        String sql;
        if(mode == MRGSSQLITEMODES.MRGSSqlModeInsert) {
            MRGSList insertValues = new MRGSList();
            for(Object value : vars.values()) {
                // Null values are written as an empty SQL string literal rather than NULL.
                insertValues.add(value == null ? "''" : quote(value));
            }
            sql = String.format("INSERT INTO `%s` (`%s`) VALUES (%s); ", tableName, StringUtils.join((vars.keySet()), "`,`"), StringUtils.join(insertValues, ","));
            MRGSLog.v(String.format("SQL INSERT = [%s]", sql));
            // Returns the new row id from executeInsert; the Long is converted through its text,
            // so an id beyond the int range throws NumberFormatException.
            return Integer.parseInt(((Long) execQueryWithId(sql)).toString());
        } else if(mode == MRGSSQLITEMODES.MRGSSqlModeUpdate) {
            sql = String.format("UPDATE `%s` ", tableName);
            MRGSList updateParts = new MRGSList();
            for(Object obj : vars.keySet()) {
                // The key column is part of vars, so it is also written into SET with its own
                // value.
                updateParts.add(String.format(" `%s`=%s ", obj, quote(vars.objectForKey(obj))));
            }

            if(append.length() > 0) {
                updateParts.add(append);
            }

            sql += String.format(" SET %s WHERE 1 ", StringUtils.join(updateParts, ","));

            // The WHERE clause always filters on the key column, with after adding further
            // conditions.
            sql += String.format(" AND `%s` = %s ", key, quote(id));
            sql += String.format("%s ;", after);

            MRGSLog.v(String.format("SQL UPDATE = [%s]", sql));
            return execQueryWithChanges(sql);
        } else if(mode == MRGSSQLITEMODES.MRGSSqlModeReplace) {
            MRGSList replaceValues = new MRGSList();
            for(Object obj : vars.keySet()) {
                replaceValues.add(quote(vars.objectForKey(obj)));
            }

            // REPLACE lets SQLite delete a conflicting row before inserting, and like insert
            // returns the new row id.
            sql = String.format("REPLACE INTO `%s` (`%s`) VALUES (%s) ;", tableName, StringUtils.join((vars.keySet()), "`,`"), StringUtils.join(replaceValues, ","));
            return Integer.parseInt(((Long) execQueryWithId(sql)).toString());
        }

        return 0;
    }

    /**
     * Deletes every row without checking that the table exists; returns false only when read-only.
     */
    public boolean truncate(String tableName) {
        if(_readonly) {
            return false;
        }

        String sql = String.format("DELETE FROM `%s` ;", tableName);
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
        db.close();
        return true;
    }

    public int execQueryWithChanges(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        // executeUpdateDelete returns the number of rows changed by the UPDATE or DELETE.
        int count = db.compileStatement(sql).executeUpdateDelete();
        db.close();

        return count;
    }

    public long execQueryWithId(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        long id = db.compileStatement(sql).executeInsert();
        db.close();

        return id;
    }

    /**
     * Builds one map per result row of column name to text value; getString returns numbers as
     * text and SQL NULL as null.
     */
    public MRGSList getQueryArray(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(sql, null);

        MRGSList array = new MRGSList();

        if(c.moveToFirst()) {
            int columnCount = c.getColumnCount();
            do {
                MRGSMap row = new MRGSMap();
                for(int i = 0; i < columnCount; i++) {
                    row.addObject(c.getColumnName(i), c.getString(i));
                }
                array.add(row);
            } while(c.moveToNext());
        }

        c.close();
        db.close();

        return array;
    }

    /**
     * Merges the columns of every returned row into one map, so later rows overwrite earlier keys;
     * an empty result gives an empty map.
     */
    public MRGSMap getQueryRow(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(sql, null);

        MRGSMap row = new MRGSMap();
        if(c.moveToFirst()){
            int columnCount = c.getColumnCount();
            do {
                for(int i = 0; i < columnCount; i++){
                    row.addObject(c.getColumnName(i), c.getString(i));
                }
            } while(c.moveToNext());
        }

        c.close();
        db.close();

        return row;
    }

    /**
     * Reads the first column of the first row, as count(*) produces, and gives 0 when no row comes
     * back.
     */
    public int getQueryInt(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(sql, null);

        int result = 0;
        if(c.moveToFirst()){
            result = c.getInt(0);
        }

        c.close();
        db.close();

        return result;
    }

    public boolean isTableExists(String tableName) {
        if (tableName == null) {
            return false;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        // The table name is bound as a parameter here, unlike the other queries, which paste it
        // into backquotes.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName});

        if (!cursor.moveToFirst()) {
            return false;
        }

        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        MRGSLog.v("onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        MRGSLog.v("onUpgrade");
    }

    private void copyDataBase(String oldDB, String newDB) {
        try {
            _copyDataBase(oldDB, newDB);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * If no file exists at the full path yet, the helper's own default database is opened or
     * created and copied there. Every call then opens the file at the full path read-write, so
     * each caller gets a fresh connection it must close.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        if(!checkDataBase(_dataBaseFullPath)) {
            SQLiteDatabase db = super.getWritableDatabase();
            copyDataBase(db.getPath(), _dataBaseFullPath);
            db.close();
        }

        return openDataBase(_dataBaseFullPath);
    }

    public SQLiteDatabase openDataBase(String path) {
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }
}
