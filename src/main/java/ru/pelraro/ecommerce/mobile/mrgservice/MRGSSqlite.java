/*
 * Wraps one SQLite file per database name behind a small key-value style API: get, list and count
 * build SELECT statements, remove and save build DELETE, INSERT, UPDATE or REPLACE statements, and
 * rows come back as CustomMap objects of string values. Instances are created only through
 * shredController, which registers them in a static map keyed by database name, so later calls
 * with the same name return the first instance. Every operation goes through the overridden
 * getWritableDatabase, which creates the file at the full path if needed and opens a fresh
 * read-write connection to it. Each operation closes that connection before returning.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MRGSSqlite extends SQLiteOpenHelper {
    /**
     * Registry shared by all callers, one instance per database name, filled by initWithDatabase;
     * once a name is present, later shredController calls never change its path or readonly flag.
     */
    @Nullable private static CustomMap _sharedControllerMap = null;
    /**
     * Version handed to SQLiteOpenHelper; onUpgrade only logs, so raising it migrates nothing.
     */
    private static final int _dataBaseVersion = 1;
    /**
     * Absolute file that every query opens; it stays null until initWithDatabase runs.
     */
    private String _dataBaseFullPath;
    private String _dataBaseName;
    private String _dataBasePath;
    /**
     * When true, truncate, remove and save return without writing; reads still open the file
     * read-write.
     */
    private boolean _readonly;
    private Context _context;

    /**
     * save turns the "_mode" number into a constant by its position in values(), so this order
     * fixes the codes 0 None, 1 Insert, 2 Update, 3 Replace; reordering changes what existing
     * "_mode" values select.
     */
    public enum MRGSSQLITEMODES {
        MRGSSqlModeNone,
        MRGSSqlModeInsert,
        MRGSSqlModeUpdate,
        MRGSSqlModeReplace
    }

    @Override
    protected void finalize() {
        CustomLog.v("finalize data base");
        close();
    }

    /**
     * Private, so callers must go through shredController, which also calls initWithDatabase to
     * set the paths and register the instance.
     */
    private MRGSSqlite(Context context, String dataBaseName) {
        super(context, dataBaseName, null, _dataBaseVersion);
        _context = context;
        // после создания базы не забыть вызвать инициализацию
    }

    @NotNull
    static public MRGSSqlite shredController(Context context, String dataBasePath, String dataBaseName, boolean readonly, boolean create) {
        if(_sharedControllerMap == null) _sharedControllerMap = new CustomMap();

        // Only an unknown name creates an instance; for a known name, dataBasePath, readonly and
        // create are ignored and the stored instance is returned.
        if(_sharedControllerMap.objectForKey(dataBaseName)==null){
            new MRGSSqlite(context, dataBaseName).initWithDatabase(dataBasePath, dataBaseName, readonly, create);
        }

        // initWithDatabase put the new instance into the map itself, so this lookup finds it too.
        return (MRGSSqlite) _sharedControllerMap.objectForKey(dataBaseName);

    }

    @NotNull
    static public MRGSSqlite shredController(Context context, String dataBasePath, String dataBaseName, boolean readonly) {
        // Defaults create to false.
        return MRGSSqlite.shredController(context, dataBasePath, dataBaseName, readonly, false);
    }

    @NotNull
    static public MRGSSqlite shredController(Context context, String dataBasePath, String dataBaseName) {
        // Defaults readonly to false, and create to false through the next overload.
        return MRGSSqlite.shredController(context, dataBasePath, dataBaseName, false);
    }

    @NotNull
    MRGSSqlite initWithDatabase(String dataBasePath, String dataBaseName, boolean readonly, boolean create) {
        // Registers this instance under the name so that shredController can return it.
        _sharedControllerMap.setObject(dataBaseName, this);
        _readonly = readonly;
        _dataBasePath = dataBasePath;
        _dataBaseName = dataBaseName;
        // Example: app path "/data/app/", dataBasePath "/db/" and name "a.sqlite" give
        // "/data/app//db/a.sqlite", which the replace turns into "/data/app/db/a.sqlite".
        _dataBaseFullPath = (MRGSFileManager.getWritableAppPath()+ dataBasePath +  dataBaseName).replace("//", "/");
        return this;
    }

    boolean createTable(String tableName, String sql) {
        // An existing table returns true without running sql, so a changed schema in sql is not
        // applied to it.
        if (isTableExists(tableName)) {
            return true;
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
            db.close();
            close();
            // Rechecks sqlite_master, so the result says whether sql really produced a table with
            // this name.
            return isTableExists(tableName);
        }
    }

    int execQueryWithChanges(String sql) {
        return execQueryWithChanges(sql, null);
    }

    /**
     * Returns the number of rows the statement changed.
     */
    private int execQueryWithChanges(String sql, @Nullable String[] args) {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        // A null args array binds nothing; otherwise each value is bound as text at positions 1..n
        // in array order, so the number of ? in sql must match args.
        statement.bindAllArgsAsStrings(args);
        // Number of rows changed by the UPDATE or DELETE; save and remove return it directly.
        int count = statement.executeUpdateDelete();
        statement.close();
        db.close();
        // db is the connection from openDataBase, separate from the helper's own; close() also
        // releases the helper's connection if one is open.
        close();
        return count;
    }

    long execQueryWithId(String sql) {
        return execQueryWithId(sql, null);
    }

    /**
     * Returns the rowid of the row the statement inserted.
     */
    private long execQueryWithId(String sql, @Nullable String[] args) {
        SQLiteDatabase db = this.getWritableDatabase();
        SQLiteStatement statement = db.compileStatement(sql);
        statement.bindAllArgsAsStrings(args);
        // executeInsert yields the new rowid, or -1 when the insert fails; save converts it to an
        // int.
        long id = statement.executeInsert();
        statement.close();
        db.close();
        close();
        return id;
    }

    public boolean truncate(String table) {
        boolean result = false;
        if (!_readonly) {
            // The table name is formatted into the statement rather than bound, because SQLite
            // cannot bind identifiers.
            String sql = String.format("DELETE FROM `%s` ;", table);
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
            db.close();
            close();
            // true only means the DELETE ran, not that rows existed; readonly gives false.
            result = true;
        }
        return result;
    }

    @NotNull
    CustomMap getQueryRow(String sql) {
        return getQueryRow(sql, null);
    }

    @NotNull
    private CustomMap getQueryRow(String sql, @Nullable String[] args) {
        // Reads also go through getWritableDatabase, so a missing file is created even before a
        // query.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        CustomMap result = new CustomMap();
        try {
            // No rows leave the map empty rather than null.
            if (cursor.moveToFirst()) {
                int columtCount = cursor.getColumnCount();
                // Every row of the cursor adds its columns to the same map; get appends LIMIT 1,
                // so through get at most one row arrives. getString returns numbers as text and
                // SQL NULL as null.
                do {
                    for (int i=0; i < columtCount; i++) {
                        String key = cursor.getColumnName(i);
                        String value = cursor.getString(i);
                        result.addObject(key, value);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        db.close();
        close();
        return result;
    }

    @NotNull
    CustomList getQueryArray(String sql) {
        return getQueryArray(sql, null);
    }

    @NotNull
    private CustomList getQueryArray(String sql, @Nullable String[] args) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        CustomList recordsArray = new CustomList();
        try {
            if (cursor.moveToFirst()) {
                int columtCount = cursor.getColumnCount();
                do {
                    // One map per row, added to the list in cursor order.
                    CustomMap row = new CustomMap();
                    for (int i=0; i < columtCount; i++) {
                        String key = cursor.getColumnName(i);
                        String value = cursor.getString(i);
                        row.addObject(key, value);
                    }
                    recordsArray.add(row);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        db.close();
        close();
        return recordsArray;
    }

    int getQueryInt(String sql) {
        return getQueryInt(sql, null);
    }

    private int getQueryInt(String sql, @Nullable String[] args) {
        int value = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            // Only the first column of the first row is read; an empty result gives 0.
            if (cursor.moveToFirst()) {
                value = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        db.close();
        close();
        return value;
    }

    boolean isTableExists(@Nullable String tableName) {
        if (tableName == null) return false;
        SQLiteDatabase db = this.getWritableDatabase();
        // Binds "table" and the name, so only tables with exactly this name count, not indexes or
        // views.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[] {"table", tableName});
        int count;
        try {
            // An empty cursor means false.
            if (!cursor.moveToFirst()) return false;
            count = cursor.getInt(0);
        } finally {
            cursor.close();
        }
        db.close();
        close();
        return count > 0;
    }

    private void removeAllDataBase() {
        MRGSFileManager.removeContentOfDirectory(MRGSFileManager.getWritableAppPath() + this._dataBasePath);
        MRGSFileManager.removeContentOfDirectory(MRGSFileManager.getWritableAppPath() + "databases");
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        boolean isDB = this.checkDataBase(this._dataBaseFullPath);
        if (!isDB) {
            // When the target file is missing, the helper creates its own database under the given
            // name, with no tables because onCreate only logs; that file is copied byte for byte
            // to the target path and then closed.
            SQLiteDatabase tempDB = super.getWritableDatabase();
            this.copyDataBase(tempDB.getPath(), this._dataBaseFullPath);
            tempDB.close();
            this.close();
        }
        // Each call opens a new connection, which the caller must close.
        return openDataBase(this._dataBaseFullPath);
    }

    private boolean checkDataBase(String dataBasePath) {
        return MRGSFileManager.existFile(dataBasePath);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CustomLog.v("onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CustomLog.v("onUpgrade");
    }

    private void _copyDataBase(String inPath, String outPath) throws IOException {
        InputStream myInput = new FileInputStream(inPath);
        OutputStream myOutput = new FileOutputStream(outPath);
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop; the 1024-byte buffer only sets
        // the chunk size.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    private void copyDataBase(String inPath, String outPath) {
        try {
            _copyDataBase(inPath, outPath);
        } catch (IOException e) {
            CustomLog.error(e);
        }
    }

    SQLiteDatabase openDataBase(String path2db) {
        // No cursor factory, and always read-write, even when _readonly is set.
        return SQLiteDatabase.openDatabase(path2db, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Builds the text inside IN ( ): null, numbers and booleans are written as literals, and every
     * other value becomes a ? whose string is appended to args in order. Example: [5, "a", null]
     * gives "5, ?, null" and adds "a" to args; an empty list gives an empty string.
     */
    private static String inList(CustomList list, List<String> args) {
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            if (sb.length() > 0) sb.append(", ");
            if (o == null || o instanceof Number || o instanceof Boolean) {
                sb.append(o);
            } else {
                sb.append('?');
                args.add(String.valueOf(o));
            }
        }
        return sb.toString();
    }

    @Nullable
    public CustomMap get(String table, Object ref) {
        // Looks up by the "id" column with no extra clause.
        return MRGSSqlite.this.get(table, ref, "", "id");
    }

    @Nullable
    public CustomMap get(String table, Object ref, String add) {
        return MRGSSqlite.this.get(table, ref, add, "id");
    }

    @Nullable
    CustomMap get(String table, @Nullable Object ref, String add, String refName) {
        CustomMap result;
        if (!isTableExists(table)) {
            result = null;
        } else {
            // WHERE 1 is always true, so each condition below can start with AND; rowid is named
            // explicitly because * does not include it.
            String sql = String.format("SELECT rowid AS rowid, * FROM `%s` AS t WHERE 1 ", table);
            List<String> args = new ArrayList<String>();
            if (ref != null) {
                if (!(ref instanceof CustomMap)) {
                    if (ref instanceof CustomList) {
                        String str = inList((CustomList) ref, args);
                        sql += String.format(" AND `%s` IN (%s) ", refName, str);
                    } else {
                        sql += String.format(" AND `%s` = ? ", refName);
                        args.add(String.valueOf(ref));
                    }
                } else {
                    // An empty map returns an empty row before any query.
                    if (((CustomMap) ref).size() < 1) return new CustomMap();
                    for (Object k : ((CustomMap) ref).keySet()) {
                        Object v = ((CustomMap) ref).objectForKey(k);
                        // A null value becomes IS NULL, since = NULL never matches in SQL.
                        if (v == null) {
                            sql += String.format(" AND `%s` IS NULL ", k);
                        } else {
                            sql += String.format(" AND `%s` = ? ", k);
                            args.add(String.valueOf(v));
                        }
                    }
                }
            } else {
                // A null ref matches rows whose refName column is NULL, not all rows.
                sql += String.format(" AND `%s` IS NULL ", refName);
            }

            // add is raw SQL, for example an ORDER BY clause, placed verbatim before LIMIT.
            sql += add + " LIMIT 1;";
            CustomLog.v(String.format("SQL GET = [%s]", sql));
            result = MRGSSqlite.this.getQueryRow(sql, args.toArray(new String[0]));
            MRGSSqlite.this.close();
        }

        return result;
    }

    @Nullable
    public CustomList list(String table) {
        return MRGSSqlite.this.list(table, null, "", "id");
    }

    @Nullable
    public CustomList list(String table, Object ref) {
        return MRGSSqlite.this.list(table, ref, "", "id");
    }

    @Nullable
    public CustomList list(String table, Object ref, String add) {
        return MRGSSqlite.this.list(table, ref, add, "id");
    }

    @Nullable
    CustomList list(String table, @Nullable Object ref, String add, String fieldList) {
        CustomList result;
        if (!isTableExists(table)) {
            result = null;
        } else {
            String sql = String.format("SELECT rowid AS rowid, * FROM `%s` AS t WHERE 1 ", table);
            List<String> args = new ArrayList<String>();
            if (ref != null) {
                if (!(ref instanceof CustomMap) || ((CustomMap) ref).size() < 1) return new CustomList();
                for (Object k : ((CustomMap) ref).keySet()) {
                    Object v = ((CustomMap) ref).objectForKey(k);
                    if (v == null) {
                        sql += String.format(" AND `%s` IS NULL ", k);
                    } else {
                        sql += String.format(" AND `%s` = ? ", k);
                        args.add(String.valueOf(v));
                    }
                }
            }
            // add follows the conditions verbatim, with no LIMIT.
            sql += add + " ;";
            CustomLog.v(String.format("SQL LIST = [%s]", sql));
            result = MRGSSqlite.this.getQueryArray(sql, args.toArray(new String[0]));
            MRGSSqlite.this.close();
        }

        return result;
    }

    public int count(String table) {
        return MRGSSqlite.this.count(table, null, "");
    }

    public int count(String table, Object ref) {
        return MRGSSqlite.this.count(table, ref, "");
    }

    /**
     * Same filter rules as list: a null ref counts all rows, a non-map or empty map returns 0
     * without querying, and a missing table also gives 0.
     */
    int count(String table, @Nullable Object ref, String add) {
        int result = 0;

        if (isTableExists(table)) {
            String sql = String.format("SELECT count(*) FROM `%s` AS t WHERE 1 ", table);
            List<String> args = new ArrayList<String>();
            if (ref != null) {
                if (!(ref instanceof CustomMap) || ((CustomMap) ref).size() < 1) return 0;
                for (Object k : ((CustomMap) ref).keySet()) {
                    Object v = ((CustomMap) ref).objectForKey(k);
                    if (v == null) {
                        sql += String.format(" AND `%s` IS NULL ", k);
                    } else {
                        sql += String.format(" AND `%s` = ? ", k);
                        args.add(String.valueOf(v));
                    }
                }
            }

            sql += add + " ;";
            CustomLog.v(String.format("SQL COUNT = [%s]", sql));
            result = MRGSSqlite.this.getQueryInt(sql, args.toArray(new String[0]));
            MRGSSqlite.this.close();
        }

        return result;
    }

    public int remove(String table, Object ref) {
        return MRGSSqlite.this.remove(table, ref, "", "id");
    }

    public int remove(String table, Object ref, String add) {
        return MRGSSqlite.this.remove(table, ref, add, "id");
    }

    /**
     * Deletes only when the table exists and _readonly is false; a null ref deletes nothing and
     * returns 0, because the statement runs only inside the ref branch. Otherwise it returns the
     * number of deleted rows.
     */
    int remove(String table, @Nullable Object ref, String add, String refName) {
        int result = 0;

        if (isTableExists(table) && !_readonly) {
            String sql = String.format("DELETE FROM `%s` WHERE 1 ", table);
            List<String> args = new ArrayList<String>();
            if (ref != null) {
                if (!(ref instanceof CustomMap)) {
                    if (ref instanceof CustomList) {
                        String str = inList((CustomList) ref, args);
                        sql += String.format(" AND `%s` IN (%s) ", refName, str);
                    } else if (ref instanceof Integer || ref instanceof Double || ref instanceof Long || ref instanceof Boolean) {
                        sql += String.format(" AND `%s` = %s ", refName, ref);
                    } else {
                        sql += String.format(" AND `%s` = ? ", refName);
                        args.add(String.valueOf(ref));
                    }
                } else {
                    // An empty map deletes nothing.
                    if (((CustomMap) ref).size() < 1) return 0;
                    for (Object k : ((CustomMap) ref).keySet()) {
                        Object v = ((CustomMap) ref).objectForKey(k);
                        if (v == null) {
                            sql += String.format(" AND `%s` IS NULL ", k);
                        } else if (ref instanceof Integer || ref instanceof Double || ref instanceof Long || ref instanceof Boolean) {
                            sql += String.format(" AND `%s` = %s ", k, v);
                        } else {
                            sql += String.format(" AND `%s` = ? ", k);
                            args.add(String.valueOf(v));
                        }

                    }
                }
                sql += add + " ;";
                CustomLog.v(String.format("SQL REMOVE = [%s]", sql));
                result = MRGSSqlite.this.execQueryWithChanges(sql, args.toArray(new String[0]));
                MRGSSqlite.this.close();
            }
        }

        return result;
    }

    public int save(String table, @NotNull CustomMap param) {
        return MRGSSqlite.this._readonly ? 0 : MRGSSqlite.this.save(table, param, "id", "");
    }

    public int save(String table, @NotNull CustomMap param, String refName) {
        return MRGSSqlite.this._readonly ? 0 : MRGSSqlite.this.save(table, param, refName, "");
    }

    /**
     * Picks the statement from the "_mode" and "_set" keys, the refName value and add; returns the
     * new rowid for INSERT and REPLACE, the changed-row count for UPDATE, and 0 when readonly.
     */
    int save(String table, @NotNull CustomMap param, String refName, @NotNull String add) {
        if (MRGSSqlite.this._readonly) return 0;

        Object refId = param.objectForKey(refName);
        int result = 0;
        String set = "";
        MRGSSQLITEMODES mode = MRGSSQLITEMODES.MRGSSqlModeNone;

        // "_mode" holds an enum index, so "2" selects Update, and an index outside 0..3 throws.
        // Removing this key, and "_set" below, changes the caller's map and keeps both keys out of
        // the column list.
        if (param.objectForKey("_mode") != null) {
            mode = MRGSSQLITEMODES.values()[Integer.parseInt(param.objectForKey("_mode").toString())];
            param.remove("_mode");
        }

        if (param.objectForKey("_set") != null) {
            // _set is a raw SQL assignment appended to the SET list, for example "hits = hits +
            // 1".
            set = param.objectForKey("_set").toString();
            param.remove("_set");
        }


        // A raw set with no refId but an extra clause returns 0 without writing.
        if (set.length() > 0 && refId == null && add.length() >= 1) return result;

        // With no explicit mode, only a map with no set, no refId and no add becomes an INSERT;
        // anything else becomes an UPDATE.
        if (mode == MRGSSQLITEMODES.MRGSSqlModeNone) {
            if (set.length() <= 0 && refId == null && add.length() <= 0) {
                mode = MRGSSQLITEMODES.MRGSSqlModeInsert;
            } else {
                mode = MRGSSQLITEMODES.MRGSSqlModeUpdate;
            }
        }

        if (mode == MRGSSQLITEMODES.MRGSSqlModeInsert) {
            List<String> args = new ArrayList<String>();
            StringBuilder marks = new StringBuilder();
            // Each value, the refName one included, is bound through String.valueOf, so a null
            // value goes in as the text "null"; the order follows the keySet iteration, as does
            // the column list.
            for (Object k : param.keySet()) {
                if (marks.length() > 0) marks.append(",");
                marks.append("?");
                args.add(String.valueOf(param.objectForKey(k)));
            }
            // The "`,`" separator inside the outer backticks quotes each column, so keys a and b
            // give (`a`,`b`) VALUES (?,?).
            String sql = String.format("INSERT INTO `%s` (`%s`) VALUES (%s); ", table,  Mrgs.join(param.keySet(), "`,`"), marks);

            CustomLog.v(String.format("SQL INSERT = [%s]", sql));
            Object id = MRGSSqlite.this.execQueryWithId(sql, args.toArray(new String[0]));
            // A failed insert yields -1, and a rowid above Integer.MAX_VALUE makes parseInt throw.
            result = Integer.parseInt(id.toString());

        } else if (mode == MRGSSQLITEMODES.MRGSSqlModeUpdate) {
            String sql = String.format("UPDATE `%s` ", table);

            List<String> args = new ArrayList<String>();
            CustomList t = new CustomList();
            // Every key, refName included, goes into SET, so the ref column is rewritten with its
            // own value. Example: {id: 3, name: "x"} with refName "id" gives UPDATE `t` SET
            // `id`=?, `name`=? WHERE 1 AND `id` = ? with args "3", "x", "3".
            for (Object k : param.keySet()) {
                Object v = param.objectForKey(k);
                String _t = String.format(" `%s`=? ", k);
                t.add(_t);
                args.add(String.valueOf(v));
            }
            if (set.length() > 0) t.add(set);

            sql += String.format(" SET %s WHERE 1 ", Mrgs.join(t, ","));
            // With no refId and an empty add, the WHERE clause is just 1 and every row is updated;
            // this happens when only _set is given.
            if (refId != null) {
                sql += String.format(" AND `%s` = ? ", refName);
                args.add(String.valueOf(refId));
            }

            sql += String.format("%s ;", add);
            CustomLog.v(String.format("SQL UPDATE = [%s]", sql));
            result = MRGSSqlite.this.execQueryWithChanges(sql, args.toArray(new String[0]));

        } else if (mode == MRGSSQLITEMODES.MRGSSqlModeReplace) {
            List<String> args = new ArrayList<String>();
            StringBuilder marks = new StringBuilder();
            for (Object k : param.keySet()) {
                if (marks.length() > 0) marks.append(",");
                marks.append("?");
                args.add(String.valueOf(param.objectForKey(k)));
            }
            String sql = String.format("REPLACE INTO `%s` (`%s`) VALUES (%s) ;", table, Mrgs.join(param.keySet(), "`,`"), marks);

            Object id = MRGSSqlite.this.execQueryWithId(sql, args.toArray(new String[0]));
            result = Integer.parseInt(id.toString());

        }

        MRGSSqlite.this.close();
        return result;
    }
}
