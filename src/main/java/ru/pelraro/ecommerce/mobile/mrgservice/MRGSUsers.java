/*
 * Keeps a table of up to ten local player accounts, each stored under a slot number from 1 to 10,
 * and tracks which one is logged in. The table is read lazily from an encoded file on first access
 * and is then changed only in memory by the register, login, logout and remove calls. Within this
 * class it is written back to disk only from onPause. Each register, login, logout and delete also
 * queues a request for the server through TransferManager. The logged-in user lives in static
 * fields, apart from the table: authorizationUserWithId fills them, logoutCurrentUser clears them,
 * and removing that user zeroes its slot.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MRGSUsers {

    @Nullable
    private static MRGSUsers _instance = null;
    @Nullable
    private CustomMap _usersInfo = null;
    private static final String _allUsersKey = "allUsers";
    private static final String _currentUserKey = "currentUser";
    private static final String _userIdKey = "userId";
    private static final String _registerTimeKey = "registerTime";
    private static final String _loginTimeKey = "loginTime";
    private static final String _logoutTimeKey = "logoutTime";
    private static final String _slotKey = "slot";
    private static final String _extension = ".properties";
    /**
     * Path of the encoded users file in the file manager's pasteboard directory, fixed when the
     * class loads.
     */
    private static final String _usersInfoPath = MRGSFileManager.getPastboardPath() + "users" + _extension;

    /**
     * Slot of the logged-in user. 0 means nobody is logged in, and the other current fields below
     * only count while it is between 1 and 10.
     */
    private static int _currentSlot = 0;
    private static int _currentRegisterTime = 0;
    private static int _currentLoginTime = 0;
    private static int _currentLogoutTime = 0;
    private static String _currentUserId;

    private static Object mutex = new Object();

    private static final int _maxUserSlotCount = 10;

    @NotNull
    public static MRGSUsers instance()
    {
        // Checking before and inside the lock means later calls skip synchronization, while two
        // racing first calls still build only one instance.
        if (_instance == null)
        {
            synchronized (mutex)
            {
                if(_instance == null)
                {
                    _instance =  new MRGSUsers();
                    _instance.init();
                }
            }
        }
        return _instance;
    }

    private void init()
    {
    }

    /**
     * Scans slots 1 to 10 and returns the first one with no entry: with slots 1 and 2 taken it
     * returns 3. It returns 1 when there is no table, and also when all ten slots are taken.
     */
    private int getFirstFreeSlot()
    {
        CustomMap users = getUsersInfo();
        if(users != null)
        {
            for (int i = 0 ; i<_maxUserSlotCount; i++)
            {
                CustomMap user = (CustomMap)users.get(i+1);
                if(user == null)
                {
                    return i+1;
                }
            }
        }
        return 1;
    }


    /**
     * Returns true when any stored entry already has this user id. Every entry must hold a userId
     * value.
     */
    private boolean isBusySlotId(String userId)
    {
        CustomMap users = getUsersInfo();
        if(users != null)
        {
            for(Object key : users.keySet())
            {
                CustomMap eUserInfo = (CustomMap)users.get(key);
                if(eUserInfo.get(_userIdKey).toString().equals(userId))
                    return true;
            }
        }
        return false;
    }

    /**
     * Регистрация нового игрока(GUID), рассчитанный слот игроку
     */
    @Nullable
    public String registerNewUser()
    {
        CustomMap users = getUsersInfo();
        if(users != null)
        {
            // Refuses early once ten entries exist, before any slot is picked.
            if(users.size() >= _maxUserSlotCount)
            {
                MRGSLog.e("Not enough free slots!");
                return null;
            }
        }
        // A new id is the MD5 hash of a random UUID.
        String userID = MRGS.md5(generateUUID());
        return registerNewUser(userID, getFirstFreeSlot());
    }

    /**
     * Регистрация нового игрока(userID), рассчитанный слот игроку
     * @param userId идентификатор пользователя
     * @return userId или null
     */
    @Nullable
    public String registerNewUser(String userId)
    {
        CustomMap users = getUsersInfo();
        if(users != null)
        {
            if(users.size() >= _maxUserSlotCount)
            {
                MRGSLog.e("Not enough free slots!");
                return null;
            }
        }
        return registerNewUser(userId, getFirstFreeSlot());
    }

    /**
     * Регистрация нового игрока, с привязкой к слоту
     * @param slot - слот для пользователя
     */
    @Nullable
    String registerNewUser(String userId, int slot)
    {

        // Slot must lie between 1 and 10 inclusive; slot 0 or 11 is rejected with a log line and
        // null.
        if(slot > 10 || slot < 1 )
        {
            MRGSLog.e("user slot should be <= " + _maxUserSlotCount + " and > 0");
            return null;
        }
        CustomMap users = getUsersInfo();
        {
            // A full table has every slot busy, so the slot check below refuses it.
            if(users == null)
            { MRGSLog.v("users list is empty"); }
            else
            {
                // A taken slot and an id already in the table are both refused, so each id appears
                // in at most one slot.
                CustomMap slotInfo = (CustomMap)users.get(slot);
                if(slotInfo != null)
                {
                    MRGSLog.e("slot " + slot + " already busy");
                    return null;
                }
                if(isBusySlotId(userId))
                {
                    MRGSLog.e("user id " + userId + " already busy");
                    return null;
                }
            }
        }

        // Register time is set to now, while login and logout times start at 0 until the user logs
        // in or out.
        CustomMap userInfo = new CustomMap();
        userInfo.addObject(_registerTimeKey, MRGS.timeUnix());
        userInfo.addObject(_loginTimeKey, 0);
        userInfo.addObject(_logoutTimeKey, 0);
        userInfo.addObject(_userIdKey, userId);
        userInfo.addObject(_slotKey, slot);
        if(users == null)
            users = new CustomMap();
        // The entry is keyed by its slot number, and the same number is also kept inside the entry
        // under slot.
        users.addObject(slot, userInfo);
        setUsersInfo(users);

        // Builds the request shape shared by the login, logout and delete requests: GET carries
        // the action name, POST carries the user entry and the device language.
        CustomMap params = new CustomMap();
        params.addObject("GET", new CustomMap("action", "userRegister"));
        CustomMap post = new CustomMap();
        post.addObject("user", userInfo);
        post.addObject("language", Device.instance().getLanguage());
        params.addObject("POST", post);
        TransferManager.addToSendingBuffer(params);

        return userId;
    }

    /**
     * Регистрация нового(GUID) игрока в заданном слоте
     * @param slot слот для пользователя
     */
    @Nullable
    public String registerNewUserInSlot(int slot)
    {
        return registerNewUser(MRGS.md5(generateUUID()), slot);
    }

    /**
     * возвращает список всех зарегистрированных пользователей
     */
    @NotNull CustomList getAllUsers()
    {
        // Returns the stored entry maps themselves, not copies, and returns an empty list when no
        // table exists.
        CustomMap users = getUsersInfo();
        CustomList usersList = new CustomList();
        if(users != null)
        {
            for(Object key : users.keySet())
            {
                CustomMap eUserInfo = (CustomMap)users.get(key);
                usersList.add(eUserInfo);
            }
        }
        return usersList;
    }

    /**
     * Возвращает данные текущего пользователя
     */
    @Nullable
    public CustomMap getCurrentUser()
    {
        // Builds a new map from the static current-user fields each time, so editing the result
        // does not change the logged-in state. Returns null while nobody is logged in.
        if(_currentSlot > 0 && _currentSlot <= _maxUserSlotCount)
        {
            CustomMap currentUser = new CustomMap();
            currentUser.addObject(_userIdKey, _currentUserId);
            currentUser.addObject(_loginTimeKey, _currentLoginTime);
            currentUser.addObject(_logoutTimeKey, _currentLogoutTime);
            currentUser.addObject(_registerTimeKey,_currentRegisterTime);
            currentUser.addObject(_slotKey, _currentSlot);
            return currentUser;
        }
        return null;
    }

    /**
     * Удаляет данные пользователя, слот освобождется
     * @param userId идентификатор пользователя
     */
    public boolean removeUser(String userId)
    {
        CustomMap users = getUsersInfo();
        if(users != null)
        {
            // Returning straight after the removal means the loop never goes on over the changed
            // key set. Only the first entry with a matching id is removed.
            for(Object key : users.keySet()) {
                CustomMap eUserInfo = (CustomMap) users.get(key);
                String eUserId = eUserInfo.get(_userIdKey).toString();

                if (eUserId.equals(userId)) {
                    // A removed current user is logged out, so logout cannot write it back.
                    if (userId.equals(_currentUserId)) _currentSlot = 0;
                    users.remove(key);
                    setUsersInfo(users);
                    sendUserDelete(eUserInfo);
                    return true;

                }
            }
        }
        return false;
    }


    /**
     * Удаляет данные пользователя, слот освобождется
     * @param slot текущий слот для удаления
     */
    boolean removeUser(int slot)
    {
        CustomMap users = getUsersInfo();
        if(users != null)
        {
            // Looks the entry up directly by its slot key rather than scanning by id.
            CustomMap eUserInfo = (CustomMap)users.get(slot);
            if(eUserInfo != null)
            {
                if (slot == _currentSlot) _currentSlot = 0;
                users.remove(slot);
                setUsersInfo(users);
                sendUserDelete(eUserInfo);
                return true;
            }

        }
        return false;
    }

    public void removeAllUser()
    {
        // Removes one user per pass and then reads the table again. For example, with users in
        // slots 2, 5 and 7, three passes empty the table and the fourth pass returns.
        boolean isRemove = true;
        while (isRemove)
        {
            CustomMap users = getUsersInfo();
            if(users == null)
            {
                return;
            }

            if(users != null && users.size() > 0)
            {
                for(Object key : users.keySet())
                {
                    // Table keys are turned back into slot numbers through their text form, so
                    // each key must be numeric.
                    isRemove = removeUser(Integer.parseInt(key.toString()));
                    break;
                }
            }
            else
            {
                return;
            }
        }

        // Reached only when a removal returns false, which ends the loop with users still left.
        MRGSLog.e("\u0420\u045b\u0421\u20ac\u0420\u0451\u0420\u00b1\u0420\u0454\u0420\u00b0 \u0420\u0457\u0421\u0402\u0420\u0451 \u0421\u0453\u0420\u0491\u0420\u00b0\u0420\u00bb\u0420\u00b5\u0420\u0405\u0420\u0451\u0420\u0451 \u0420\u0457\u0420\u0455\u0420\u00bb\u0421\u040a\u0420\u00b7\u0420\u0455\u0420\u0406\u0420\u00b0\u0421\u201a\u0420\u00b5\u0420\u00bb\u0421\u040f");

    }

    /**
     * Авторизация (вход в игру) пользователя (GUID)
     */
    public boolean authorizationUserWithId(String userId){
        // Returns false when there is no table or no entry has this id. On a match, the new login
        // time is stored in the table, and the entry is copied into the current-user fields.
        boolean result = true;

        CustomMap users = getUsersInfo();
        if(users == null)
            return false;
        for(Object key : users.keySet())
        {
            CustomMap userInfo = (CustomMap)users.valueForKey(key);
            String eUserId = userInfo.valueForKey(_userIdKey).toString();

            if (eUserId.equals(userId))
            {
                // The login time is stamped into the table entry, so it is written to disk at the
                // next save.
                userInfo.addObject(_loginTimeKey, MRGS.timeUnix());
                users.addObject(key, userInfo);
                setUsersInfo(users);

                CustomMap params = new CustomMap();
                params.addObject("GET", new CustomMap("action","userLogin"));
                CustomMap post = new CustomMap();
                post.addObject("user", userInfo);
                post.addObject("language", Device.instance().getLanguage());
                params.addObject("POST", post);

                // Copies the entry into the static current-user fields. Numbers are read back
                // through their text form, so each stored value must parse as an int.
                if(userInfo.objectForKey(_userIdKey) != null)
                    _currentUserId = userInfo.objectForKey(_userIdKey).toString();
                if(userInfo.objectForKey(_loginTimeKey) != null)
                    _currentLoginTime = Integer.parseInt(userInfo.objectForKey(_loginTimeKey).toString());
                if(userInfo.objectForKey(_logoutTimeKey) != null)
                    _currentLogoutTime = Integer.parseInt(userInfo.objectForKey(_logoutTimeKey).toString());
                if(userInfo.objectForKey(_registerTimeKey) != null)
                    _currentRegisterTime = Integer.parseInt(userInfo.objectForKey(_registerTimeKey).toString());
                if(userInfo.objectForKey(_slotKey) != null)
                    _currentSlot = Integer.parseInt(userInfo.objectForKey(_slotKey).toString());
                TransferManager.addToSendingBuffer(params);

                // The log record is written on a separate low-priority thread, so the login call
                // does not wait for it.
                Thread loggingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MRGSLogService.add(-1, String.format("\u0420\u0452\u0420\u0406\u0421\u201a\u0420\u0455\u0421\u0402\u0420\u0451\u0420\u00b7\u0420\u00b0\u0421\u2020\u0420\u0451\u0421\u040f \u0420\u0457\u0420\u0455\u0420\u00bb\u0421\u040a\u0420\u00b7\u0420\u0455\u0420\u0406\u0420\u00b0\u0421\u201a\u0420\u00b5\u0420\u00bb\u0421\u040f ID = %s slot = %d", userInfo.objectForKey(_userIdKey).toString(), key));
                    }
                });
                loggingThread.setPriority(Thread.MIN_PRIORITY);
                loggingThread.start();

                // After a successful login, server data is reloaded and billing transactions are
                // restored.
                MRGSServerData.instance().loadData();
                BillingV3.instance().restoreTransaction();
                return result;
            }
        }
        result = false;
        return result;
    }

    /**
     * Выход текущего пользователя
     */
    public void logoutCurrentUser(){

        // Does nothing when nobody is logged in, because getCurrentUser then returns null.
        CustomMap obj = getCurrentUser();
        if(obj != null) {
            obj.setObject(_logoutTimeKey, MRGS.timeUnix());
            CustomMap users = getUsersInfo();
            // Replaces the stored entry at the user's slot with the current-user snapshot, which
            // now carries the new logout time.
            users.setObject(obj.valueForKey(_slotKey), obj);
            setUsersInfo(users);

            CustomMap params = new CustomMap();
            params.addObject("GET", new CustomMap("action","userLogout"));
            CustomMap post = new CustomMap();
            post.addObject("user", obj);
            post.addObject("language", Device.instance().getLanguage());
            params.addObject("POST", post);
            TransferManager.addToSendingBuffer(params);

            // Clearing the slot to 0 marks nobody as logged in, so getCurrentUser and
            // sendUserJsonData stop acting for this user.
            _currentSlot = 0;
            _currentLoginTime = 0;
            _currentLogoutTime = 0;
            _currentRegisterTime = 0;
            _currentUserId = "";

            MRGSLog.v(String.format("\u0420\u2019\u0421\u2039\u0421\u2026\u0420\u0455\u0420\u0491 \u0420\u0457\u0420\u0455\u0420\u00bb\u0421\u040a\u0420\u00b7\u0420\u0455\u0420\u0406\u0420\u00b0\u0421\u201a\u0420\u00b5\u0420\u00bb\u0421\u040f ID=%s slot=%s", obj.objectForKey(_userIdKey).toString(), obj.objectForKey(_slotKey).toString()));
        }
    }


    public void onResume()
    {
    }

    /**
     * Writes the in-memory table to disk; nothing is saved when the table was never loaded or
     * created.
     */
    public void onPause()
    {

        saveUsersInfo(_usersInfo);
    }


    private void sendUserDelete(CustomMap user)
    {
        CustomMap params = new CustomMap();
        params.addObject("GET", new CustomMap("action", "userDelete"));
        CustomMap post = new CustomMap();
        post.addObject("user", user);
        post.addObject("language", Device.instance().getLanguage());
        params.addObject("POST", post);
        TransferManager.addToSendingBuffer(params);
    }

    String generateUUID() {
        UUID guid = UUID.randomUUID();
        return  guid.toString();
    }

    @Nullable
    CustomMap getUsersInfo()
    {
        // Reads the file only while no table is held, so in-memory changes are not overwritten by
        // later calls.
        if(_usersInfo == null)
        {
            _usersInfo = loadUsersInfo();
        }
        return _usersInfo;
    }

    @Nullable
    CustomMap loadUsersInfo()
    {
        // Returns null when the file is missing, when decoding fails or when the archive holds no
        // object.
        byte[] encodeFileData = MRGSFileManager.readFile(_usersInfoPath);
        if(encodeFileData == null)
        {
            return null;
        }
        // The same key from Define is used by saveUsersInfo to encode, so the two calls must stay
        // matched.
        byte[] decodeFileData =  MRGS.decode(encodeFileData, Define.show_encript_string(Define.PASTEBOARD_ENCRYPT_USERS).getBytes());
        if(decodeFileData != null)
        {
            Archive decodeArchive = Archive.archiveWithData(decodeFileData);
            CustomMap usersInfo = (CustomMap)decodeArchive.decodeObject();
            if(usersInfo!= null)
                return usersInfo;
        }
        return  null;
    }

    void setUsersInfo(CustomMap usersInfo)
    {
        // Only replaces the in-memory table; saveUsersInfo writes it to disk.
        _usersInfo = usersInfo;
    }

    /**
     *  сохранение всех зарегистрированнных пользователей
     */
    boolean saveUsersInfo(@Nullable CustomMap usersInfo)
    {
        // Returns false for a null table or any failure during archiving, encoding or writing; the
        // exception is logged rather than thrown.
        boolean result = false;
        if(usersInfo != null)
        {
            try
            {
                Archive userInfoArchive = Archive.archiveWithObject(usersInfo);
                byte[] archiveData = userInfoArchive.encodeObject();
                byte[] encodeArchiveData = MRGS.encode(archiveData, Define.show_encript_string(Define.PASTEBOARD_ENCRYPT_USERS).getBytes());
                result = MRGSFileManager.writeFile(encodeArchiveData, _usersInfoPath);
            }catch (Exception e)
            {
                MRGSLog.error(e);
            }

        }
        return result;
    }

    @NotNull
    CustomMap getDictionary()
    {
        // Bundles the list of all users with the current user, which is null when nobody is logged
        // in.
        CustomMap params2Send = new CustomMap();
        params2Send.addObject(_allUsersKey, getAllUsers());
        params2Send.addObject(_currentUserKey, getCurrentUser());
        return params2Send;
    }

    /**
     * Отправка на сервер пользовательских данных - формат JSON
     */
    public boolean sendUserJsonData(String jsonData)
    {
        boolean result = true;

        // Queues the data only while a user is logged in (slot 1 to 10) and otherwise returns
        // false without sending.
        if(_currentSlot >= 1 && _currentSlot <= _maxUserSlotCount)
        {
            CustomMap params = new CustomMap();
            params.setObject(_userIdKey, _currentUserId);
            params.setObject("userSlot", _currentSlot);
            params.setObject("jsonDada", jsonData);

            CustomMap params2Send = new CustomMap();
            params2Send.put("GET",new CustomMap("action", "userJsonData"));
            params2Send.put("POST", params);
            TransferManager.addToSendingBuffer(params2Send);
        }
        else
        {
            result = false;
        }
        return result;
    }
}
