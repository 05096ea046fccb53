/*
 * Keeps a lazily created singleton that, on pause, archives the user info map, encrypts it with
 * the users key and writes it to a properties file under the pasteboard path.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

public class Users {
    private static Users _instance = null;
    private CustomMap _usersInfo = null;
    /**
     * _extension is a compile-time constant, so its value is inlined here even though it is
     * declared below.
     */
    private static final String _usersInfoPath = MRGSFileManager.getPastboardPath() + "users"+Users._extension;
    private static final String _extension = ".properties";

    public static Users instance() {
        if (_instance == null) {
            _instance = new Users();
            _instance.init();
        }
        return _instance;
    }

    private void init() {

    }

    /*
        Save the user info
        @param usersInfo user info class
        @retval true saving succeeded
        @retval false couldn't save file
     */
    boolean saveUsersInfo(CustomMap usersInfo) {
        // A null map returns false without writing; any exception while archiving, encrypting or
        // writing is swallowed and shows up only as false.
        boolean saved = false;
        if(usersInfo != null) {
            try {
                Archive userInfoArchive = Archive.archiveWithObject(usersInfo);
                byte[] archiveData = userInfoArchive.encodeObject();
                byte[] encryptData = Mrgs.encode(archiveData, Define.show_encript_string(Define.PASTEBOARD_ENCRYPT_USERS).getBytes());
                saved = MRGSFileManager.writeFile(encryptData, _usersInfoPath);
            } catch (Exception e) {}
        }
        return saved;
    }

    public void onPause() {
        saveUsersInfo(_usersInfo);
    }
}
