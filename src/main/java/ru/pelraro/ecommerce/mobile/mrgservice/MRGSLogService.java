/*
 * Writes log events as rows into a SQLite file named after the current day under
 * Service/Logservice/, with each row carrying an md5 hash of its other fields joined with a stored
 * key. The static add overloads go through the lazily built singleton to addLogService, which
 * first calls createTable. createTable makes the day's table when the date changes and always
 * calls sendToServer, which queues earlier days' files on TransferManager. The latest day queued
 * is kept in user defaults as MRGSLogserviceLastSend, so each earlier file is queued once.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MRGSLogService {

    private final static String _pathLogServer = "Service/Logservice/";

    private static Object mutex = new Object();

    @Nullable
    private static MRGSLogService _instance = null;

    @NotNull
    public static MRGSLogService instance() {
        // Double-checked locking on mutex, so init runs once even when the first calls race.
        if (_instance == null) {
            synchronized (mutex) {
                if (_instance == null) {
                    _instance = new MRGSLogService();
                    _instance.init();
                }
            }
        }
        return _instance;
    }

    /**
     * The day of the last table creation as a yyyyMMdd number; 0 means no table has been made yet
     * in this process.
     */
    private int _lastDate = 0;

    private void init() {
        createTable();
    }

    /**
     * Types are stored by ordinal, so Zero is 0, Note is 2 and Auth is 4; reordering the constants
     * changes the values written.
     */
    public enum MRGSLogServType {
        Zero,
        Operation,
        Note,
        Action,
        Auth,
        Summary
    }

    public static class MRGSLogservResource {
        public int type;
        public int ref;
        public float amount;
        public float currentAmount;

        @NotNull
        public static MRGSLogservResource make(int type, int ref, float amount, float currentAmount) {
            MRGSLogservResource res = new MRGSLogservResource();
            res.type = type;
            res.ref = ref;
            res.amount = amount;
            res.currentAmount = currentAmount;
            return res;
        }
    }

    public static void add(@NotNull MRGSLogServType type, int code, @NotNull MRGSLogservResource resource, String description) {
        instance().addLogService(type, code, resource, description);
    }

    public static void add(String note, int code) {
        instance().addLogService(MRGSLogServType.Note, code, MRGSLogservResource.make(0, 0, 0, 0), note);
    }

    public static void add(int code, String description) {
        instance().addLogService(MRGSLogServType.Auth, code, MRGSLogservResource.make(0, 0, 0, 0), description);
    }

    @NotNull
    String fixRealValue(float value) {
        // Example: 5.0 gives "5" and 2.5 gives "2.5". The cast truncates toward zero, so -1.5
        // still gives "-1.5", and a value past the int range saturates the cast and prints in
        // float form, e.g. 3.0E9.
        int res = (int) value;

        if ((value - res) != 0)
            return "" + value;
        else
            return "" + res;
    }

    void addLogService(@NotNull MRGSLogServType type, int code, @NotNull MRGSLogservResource resource, String description) {

        // Called for every event, so a row logged after midnight lands in a table that exists in
        // the new day's file, and earlier files get offered for sending.
        createTable();

        CustomMap params = new CustomMap();
        params.addWithKeysAndObjects(
                "type", type.ordinal(),
                "code", code,
                "resource", resource.type,
                "resource_id", resource.ref,
                "resource_amount", fixRealValue(resource.amount),
                "resource_current_amount", fixRealValue(resource.currentAmount),
                "stime", MRGS.timeUnix(),
                "description", description);

        CustomMap user = MRGSUsers.instance().getCurrentUser();

        // userId is filled only for a user whose slot is above 0; otherwise an empty string is
        // stored, and it is part of the hash either way.
        if (user != null &&
                user.objectForKey("slot") != null &&
                Integer.parseInt(user.objectForKey("slot").toString()) > 0) {
            params.setObject("userId", user.objectForKey("userId"));
        } else {
            params.setObject("userId", "");
        }

        // The hash is computed before the hash key is added, so it covers every other field.
        String hash = makeHash(params);

        params.setObject("hash", hash);

        MRGSLog.v("params = " + params);

        database().save("logservice", params);
    }

    @Nullable
    private static String makeHash(@NotNull CustomMap params) {
        String encodeString = MRGS.formatForHTTP(params, null, true);
        MRGSLog.v("encodeString = " + encodeString);
        // md5 of the HTTP-encoded params immediately followed by the string
        // Define.show_encript_string returns for LOGSERVICE_PASSWORD_KEY.
        String hash = MRGS.md5(String.format("%s%s", encodeString, Define.show_encript_string(Define.LOGSERVICE_PASSWORD_KEY)));
        return hash;
    }

    @NotNull
    private MRGSSqlite database() {
        // The file name is resolved on each call from today's date, so writes move to a new
        // yyyy-MM-dd.dat file once the day changes.
        return MRGSSqlite.shredController(Service.instance().getContext(), _pathLogServer, String.format("%s.dat", MRGS.dateWithFormat("yyyy-MM-dd")), false, true);
    }

    void createTable() {
        // The table is ensured at most once per day per process, and the directory is created
        // first when it is missing.
        if (_lastDate == 0 || _lastDate != Integer.parseInt(MRGS.dateWithFormat("yyyyMMdd"))) {
            String path = MRGSFileManager.getWritableAppPath() + _pathLogServer;
            if (!MRGSFileManager.existFile(path))
                MRGSFileManager.createDirs(path);
            database().createTable("logservice",
                    "CREATE TABLE if not exists 'logservice' ( " +
                            "'id' INTEGER PRIMARY KEY, " +
                            "'type' INTEGER , " +
                            "'code' INTEGER , " +
                            "'resource' INTEGER , " +
                            "'resource_id' INTEGER , " +
                            "'resource_amount' REAL , " +
                            "'resource_current_amount' REAL , " +
                            "'stime' INTEGER , " +
                            "'userId' TEXT, " +
                            "'description' TEXT , " +
                            "'hash' TEXT " +
                            ");");
            _lastDate = Integer.parseInt(MRGS.dateWithFormat("yyyyMMdd"));
        }
        // This runs on every call, whether or not the table was just created.
        sendToServer(false);
    }

    void sendToServer(boolean all) {
        CustomList dirContents = MRGSFileManager.getListFilesOfDirectory(MRGSFileManager.getWritableAppPath() + _pathLogServer, null, "dat");

        // Read once before the loop, while the check below rereads the stored value after each
        // update.
        int lastSend = MRGS.getUserDefaults("MRGSLogserviceLastSend", 0);

        for (Object fileName : dirContents) {
            String fName = MRGS.getLastPathComponent(fileName.toString());

            // Without all, today's file is skipped because rows are still being written to it.
            if (!all && fName.equals(String.format("%s.dat", MRGS.dateWithFormat("yyyy-MM-dd")))) {
                continue;
            }

            // Takes the ten characters before the ".dat" suffix and splits them on "-". A name in
            // yyyy-MM-dd form yields three parts, which join into a yyyyMMdd number compared with
            // lastSend.
            String[] dateA = fileName.toString().substring(fileName.toString().length() - 4 - "yyyy-MM-dd".length(), fileName.toString().length() - 4).split("-");
            CustomList dateAList = new CustomList();
            Collections.addAll(dateAList, dateA);
            if (dateAList.size() == 3) {
                int time = Integer.parseInt(String.format("%s%s%s", dateA[0], dateA[1], dateA[2]));
                if (lastSend < time) {
                    CustomMap params2Send = new CustomMap();
                    params2Send.addWithKeysAndObjects("GET", new CustomMap("action", "logserv"), "POST", new CustomMap(), "FILE", fileName.toString());
                    TransferManager.addToSendingBuffer(params2Send);
                    // With all, today's file is queued but not recorded, so a later pass can queue
                    // it again.
                    if (all && time == Integer.parseInt(MRGS.dateWithFormat("yyyyMMdd"))) {
                        continue;
                    }
                    // The listing is in no date order, so only a later date is recorded.
                    if (time > MRGS.getUserDefaults("MRGSLogserviceLastSend", 0)) {
                        MRGS.setUserDefaults("MRGSLogserviceLastSend", time);
                    }
                }
            }
        }
    }

}
