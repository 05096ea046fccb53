/*
 * Keeps a process-wide queue of outgoing request maps, saves it encrypted to disk on pause, and
 * drains it from one low-priority background thread. run reloads the queue and starts the thread
 * once. Every five seconds, unless paused, the thread posts a referrer check to a Handler and then
 * calls sendData, which sends items from the head of the queue and reports failures to the
 * delegate. addToSendingBuffer adds device and app fields to caller params, appends them, and can
 * wake the thread early. Callers and the thread both reach the queue's contents, and those reads
 * and edits happen under mutex.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* package */ class TransferManager {

    /**
     * Callback for failed uploads; file is the queued object that failed, or null when the failure
     * is not tied to one item.
     */
    public interface TransferManagerDelegate {
        void uploadFailed(@Nullable CustomMap file, String message);
    }

    /**
     * Receives failure reports from sendData and handleLoadData; assigned again on every call to
     * run.
     */
    private static TransferManagerDelegate _delegate;

    /**
     * Non-null once run has started the loop; it stops a second thread from being started and is
     * the target that sendNow interrupts.
     */
    @Nullable private static Thread _thread = null;

    /**
     * Pending send objects in order, with the head sent first; while this is null, sendData does
     * nothing and addToSendingBuffer only logs.
     */
    private static List<CustomMap> _sendingBuffer;
    /**
     * In milliseconds, passed to Thread.sleep between loop passes.
     */
    private static final int _timeInterval = 5000; //сколько ждать перед отправкой
    /**
     * Set by onPause and cleared by onResume; while it is true the loop still wakes every interval
     * but skips the referrer check and the regular send.
     */
    private static boolean _isPause = false; //приостановлено ли состояние

    /**
     * Mirrors the stored MRGSIsRefferChecked flag; once it is true the loop stops posting
     * referrer-check messages.
     */
    private static boolean _isRefferChecked = false;

    /* package */ static Handler _handler = null;

    /**
     * Message code carried in arg1; the handler callback acts only on this value.
     */
    private static int HANDLER_TYPE_WILL_SEND_DATA = 1000;

    /**
     * Guards every read and change of the queue's elements between the sending thread and callers.
     */
    private static final Object mutex = new Object();

    /**
     * The Handler is built with its no-argument constructor, so it binds to the Looper of the
     * thread that calls run; the referrer check therefore runs there and not on the sending
     * thread.
     */
    private static void initHandler() {
        Handler.Callback callback = new Handler.Callback() {
           @Override
            public boolean handleMessage(Message msg) {
               boolean handled = true;
               int type = msg.arg1;
               if (type == HANDLER_TYPE_WILL_SEND_DATA) {
                   // Only a true result persists the flag, so a failed check is posted again on
                   // the next pass that still sees the flag as false.
                   if (Service.instance().checkRefferer()) {
                       Mrgs.setUserDefaults("MRGSIsRefferChecked", true);
                       _isRefferChecked = true;
                   }
               } else {
                   // Returning false lets the Handler fall through to its own handleMessage for
                   // any other code.
                   handled = false;
               }
               return handled;
           }
        };
        TransferManager._handler = new Handler(callback);
    }

    /**
     * Loads the persisted referrer state, and on a test device resets it so the check is posted
     * again. Only the first call builds the handler, reloads the queue and starts the thread;
     * later calls just replace the delegate and the referrer flag.
     */
    static void run(TransferManagerDelegate delegate) {
        _delegate = delegate;
        _isRefferChecked = Mrgs.getUserDefaults("MRGSIsRefferChecked", false);
        int checkRefCount = Mrgs.getUserDefaults("MRGSRefferCheckedCount", 0);
        if (Service.instance()._isTestDevice) {
            _isRefferChecked = false;
            checkRefCount = 0;
        }
        // Copied into a final local so the anonymous Runnable can capture it; its value stays
        // fixed for the life of the thread.
        final int checkRefferalCount = checkRefCount;
        if (_thread == null) {
            initHandler();
            openSendingBuffer();
            Runnable threadRunnable = new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (!_isPause) {
                            // Because the count is fixed at start, the check is posted on every
                            // pass while the flag is false and the stored count is at most 3; for
                            // example, a count from 0 to 3 keeps posting and 4 never does.
                            if (!_isRefferChecked && checkRefferalCount <= 3) {
                                Message msg = new Message();
                                msg.arg1 = HANDLER_TYPE_WILL_SEND_DATA;
                                _handler.sendMessage(msg);
                            }
                            TransferManager.sendData();
                        }
                        // An interrupt from sendNow cuts the sleep short and sends at once, even
                        // while paused. sleep clears the interrupt flag when it throws, so one
                        // interrupt gives one early send. An interrupt that arrives while sendData
                        // is running stays set, and the next sleep throws immediately.
                        try {
                            Thread.sleep(_timeInterval);
                        } catch (InterruptedException e) {
                            TransferManager.sendData();
                        }
                    }
                }
            };
            _thread = new Thread(threadRunnable, "TransferManagerThread");
            // Lowest priority lets the polling loop yield to other threads of the app.
            _thread.setPriority(Thread.MIN_PRIORITY);
            _thread.start();
            CrashReports.subscribe(_thread);
        }
    }

    /**
     * Reverses saveSendingBuffer: it reads the file, decrypts it with the buffer key and
     * deserializes the list. A missing file, a corrupt stream header or a failed readObject each
     * leave an empty list.
     */
    private static void openSendingBuffer() {
        byte[] data = MRGSFileManager.readFile(MRGSFileManager.getWritableAppPath() + "customSendBuf.buf");
        if (data != null) {
            byte[] decryptData = Mrgs.decode(data, Define.show_encript_string(Define.ENCRIPT_BUFFER).getBytes());
            if (decryptData != null) {
                ByteArrayInputStream byteIn = new ByteArrayInputStream(decryptData);
                ObjectInputStream in = null;

                boolean isFail = true;
                try {
                    in = new ObjectInputStream(byteIn);
                    isFail = false;
                } catch (StreamCorruptedException e) {
                } catch (Exception e) {
                    CustomLog.error(e);
                }
                if (!isFail) {
                    isFail = true;
                    try {
                        // Unchecked cast: elements are not confirmed to be CustomMap until
                        // sendData uses them.
                        _sendingBuffer = (List<CustomMap>)in.readObject();
                        isFail = false;
                    } catch (Exception e) {
                        CustomLog.error(e);
                    }
                }
                if (isFail) {
                    _sendingBuffer = new ArrayList<>();
                }
            }
        } else {
            _sendingBuffer = new ArrayList<>();
        }
    }

    /**
     * Sends from the head of the queue while each request succeeds. Each item is fetched under
     * mutex but sent outside it, so addToSendingBuffer can append while a slow request is in
     * flight. A failed item is put back, at the head if it is marked SEND_NOW and otherwise at the
     * tail, and the pass ends.
     */
    private static void sendData() {
        Application.instance().dateChange();
        // No reachability (zero or negative) skips the whole pass, and all items stay queued.
        if (_sendingBuffer == null || Device.instance().getReachability() <= 0) {
            //ничего не делаем
        } else {
            CustomMap item = null;
            synchronized (mutex) {
                if (_sendingBuffer.size() > 0) {
                    item = _sendingBuffer.get(0);
                }
            }
            while (item != null) {
                boolean isFail = false;
                try {
                    String loadData = requestRestClient(item);
                    if (loadData != null) {
                        // The body is Base64 text of an encrypted payload, decrypted with the
                        // incoming server key; a null decrypt result makes new String throw, and
                        // the catch below turns that into a failed upload.
                        byte[] encryptData = Base64.decode(loadData, Base64.NO_WRAP);
                        byte[] decryptData = Mrgs.decode(encryptData, Define.show_encript_string(Define.SERVER_ENCRYPT_IN).getBytes());
                        String dataString = new String(decryptData);
                        if (RestClient.tester != null) {
                            RestClient.tester.response(dataString, false);
                        }
                        handleLoadData(dataString);
                    } else {
                        isFail = true;
                        _delegate.uploadFailed(item, "Error, loadData is null");
                    }
                } catch (Exception e) {
                    isFail = true;
                    _delegate.uploadFailed(item, e.getLocalizedMessage());
                    CustomLog.error(e);
                } catch (Throwable t) {
                    isFail = true;
                    _delegate.uploadFailed(item, t.getLocalizedMessage());
                    CustomLog.error(t);
                }
                synchronized (mutex) {
                    // The item is removed whatever the outcome; on failure it is added back below,
                    // so it never appears twice.
                    _sendingBuffer.remove(item);
                    if (isFail) {
                        // addToSendingBuffer moves SENDING_PARAMS from params to the top level of
                        // the queued object.
                        CustomMap sendingParams = (CustomMap)item.get("SENDING_PARAMS");
                        boolean sendNow = false;
                        if (sendingParams != null) {
                            Object isSendNow = sendingParams.get("SEND_NOW");
                            if (isSendNow != null && (boolean)isSendNow) {
                                sendNow = true;
                            }
                        }
                        if (sendNow) {
                            // SEND_NOW items go back to the head and are retried first on the next
                            // pass; other items go to the tail, behind any items added meanwhile.
                            _sendingBuffer.add(0, item);
                        } else {
                            _sendingBuffer.add(item);
                        }
                        // Ends the pass after one failure; the remaining items wait for the next
                        // wake-up or interrupt.
                        return;
                    } else {
                        if (_sendingBuffer.size() > 0) {
                            item = _sendingBuffer.get(0);
                        } else {
                            item = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports only a null response, with no item attached; any non-null string is accepted as it
     * is.
     */
    private static void handleLoadData(@Nullable String loadData) {
        if (loadData == null) {
            _delegate.uploadFailed(null, "Load Data is null");
        }
    }

    /**
     * Builds and posts one request from a queued object and returns the raw response body. It
     * returns null when params or GET is missing, when execution throws, or when the status is not
     * 200; sendData treats each of these as a failure.
     */
    @Nullable private static String requestRestClient(@NotNull CustomMap sendObject) {
        sendObject = (CustomMap)sendObject.clone();
        String loadData = null;
        CustomMap requestParams = (CustomMap)sendObject.get("params");
        if (requestParams == null) {
            // Status 3 marks a malformed object; the method then returns null.
            sendObject.put("status", 3);
        } else {
            CustomMap getMap = (CustomMap)requestParams.get("GET");
            if (getMap == null) {
                sendObject.put("status", 3);
            } else {
                Object openUDID = getMap.valueForKey("openUDID");
                if (openUDID == null) {
                    getMap.addObject("openUDID", Device.instance().getOpenUDID());
                }
                boolean useSsl = false;
                CustomMap sendingParams = (CustomMap)sendObject.get("SENDING_PARAMS");
                if (sendingParams != null) {
                    Object isSecure = sendingParams.get("SECURE");
                    if (isSecure != null && (boolean)isSecure) {
                        useSsl = true;
                    }
                }
                // Each attempt gets a fresh ref, sent both in the object and as a header, so
                // retries of the same item carry different refs.
                String refId = Mrgs.generateUniqueId();
                sendObject.put("ref", refId);
                CustomMap params = (CustomMap)sendObject.get("params");
                CustomMap postMap = (CustomMap)params.get("POST");
                // GET fields go into the query string as plain text, while POST fields are
                // encrypted and sent as one Base64 parameter named POST; the hash covers both
                // plain strings.
                String getString = Mrgs.formatForHTTP(getMap, null, true);
                String postString = Mrgs.formatForHTTP(postMap, null, true);
                String url = (useSsl ? "https://" : "http://") + "api.example/pub/api.php" + "?" + getString + "&hash=" + getHash(getString, postString);
                RestClient restClient = new RestClient(url);
                restClient.addHeader("User-Agent", "MRGSHTTPRequest");
                restClient.addHeader("ref", refId);
                restClient.addHeader("action", getMap.get("action").toString());
                // FILE holds the copied path set by addToSendingBuffer and is attached as the File
                // part.
                if (params.objectForKey("FILE") != null) {
                    restClient.addFile("File", params.objectForKey("FILE").toString());
                }
                byte[] encrypt = Mrgs.encode(postString.getBytes(), Define.show_encript_string(Define.SERVER_ENCRYPT).getBytes());
                String base64 = null;
                // If encryption returns null, the POST parameter is sent as null.
                if (encrypt != null) {
                    base64 = Base64.encodeToString(encrypt, Base64.NO_WRAP);
                }
                restClient.addParam("POST", base64);
                try {
                    restClient.execute(RestClient.RequestMethod.POST, useSsl);
                    loadData = restClient.getResponse();
                    int responseCode = restClient.getResponseCode();
                    // Any status other than 200 discards the body, even when the server sent text.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        loadData = null;
                    }
                } catch (Exception e) {
                    loadData = null;
                    CustomLog.error(e);
                } catch (Throwable e) {
                    loadData = null;
                    CustomLog.error(e);
                }
            }
        }
        return loadData;
    }

    @Nullable
    private static String getHash(String getString, String postString) {
        // MD5 of the GET string, the POST string and the app secret joined by ampersands; for
        // example, GET a=1, POST b=2 and secret s hash the text a=1&b=2&s. The secret appears only
        // inside the hash and is never sent itself.
        return Mrgs.md5(String.format("%s&%s&%s", getString, postString, Application.instance().getAppSecret()));
    }

    /* package */ static void addToSendingBuffer(@NotNull CustomMap params) {
        // Drops the item with only a log line if the queue has not been loaded yet. Otherwise it
        // wraps params in a new object with status 1. Params must contain both GET and POST,
        // because both are written below without null checks.
        if (_sendingBuffer == null) {
            CustomLog.e("error, sending buffer is nill");
        } else {
            CustomMap sendObject = new CustomMap();
            sendObject.put("status", 1);
            CustomMap getMap = (CustomMap)params.get("GET");
            CustomMap postMap = (CustomMap)params.get("POST");
            // An existing FILE is copied into Service/SendFile, so later changes to the original
            // do not affect the upload; its hash goes into POST and FILE is pointed at the copy. A
            // FILE path that does not exist is removed.
            if (params.containsKey("FILE")) {
                String filePath = params.get("FILE").toString();
                if (MRGSFileManager.existFile(filePath)) {
                    String pathTo = MRGSFileManager.getWritableAppPath() + "Service/SendFile/";
                    if (!MRGSFileManager.existFile(pathTo)) {
                        MRGSFileManager.createDirs(pathTo);
                    }
                    // The name mixes the path, the current time and a random number, so two copies
                    // of the same file get distinct names.
                    String md5File = Mrgs.md5(filePath + Mrgs.timeUnix() + Mrgs.random(0, 10000));
                    String destinationFile = pathTo + md5File;
                    File sourceFile = new File(filePath);
                    File destFile = new File(destinationFile);
                    MRGSFileManager.copyFileOrDirectory(sourceFile, destFile);
                    String fileHashSum = Mrgs.md5File(destinationFile);
                    postMap.setObject("fileHashSum", fileHashSum);
                    params.setObject("FILE", destinationFile);
                } else {
                    params.remove("FILE");
                }
            }
            boolean sendNow = false;
            // SEND_NOW is read here to decide whether to send at once; a value that is not a
            // boolean fails the cast.
            CustomMap sendingParams = (CustomMap)params.get("SENDING_PARAMS");
            if (sendingParams != null) {
                Object isSendNow = sendingParams.get("SEND_NOW");
                if (isSendNow != null) {
                    sendNow = (boolean)isSendNow;
                }
                params.remove("SENDING_PARAMS");
                sendObject.put("SENDING_PARAMS", sendingParams);
            }
            // These fields are stamped when the item is queued, so currentTime records the enqueue
            // time rather than the send time.
            getMap.put("openUDID", Device.instance().getOpenUDID());
            postMap.put("odin1", "");
            postMap.put("udid", Device.instance().getOpenUDIDOld());
            getMap.put("deviceName", Device.instance().getName());
            postMap.put("localizedModel", Device.instance().getName());
            getMap.put("platform", Device.instance().getPlatform());
            getMap.put("currentTime", Mrgs.timeUnix());
            getMap.put("libVersion", Version.FRAMEWORK_VERSION + ":" + Version.FRAMEWORK_BUILD);
            getMap.put("protocol", Version.PROTOCOL_VERSION);
            getMap.put("appId", Application.instance().getAppId());
            getMap.put("appVersion", Application.instance().getApplicationVersion());
            getMap.put("appBuild", Application.instance().getApplicationBuild());
            getMap.put("systemVersion", Device.instance().getSystemVersion());
            getMap.put("country", Device.instance().getCountry());
            getMap.put("language", Device.instance().getLanguage());
            postMap.put("memoryMax", Device.instance().getHwMemoryMax());
            postMap.put("memoryUse", Device.instance().getHwMemoryUse());
            if (Device.instance().getTestDevice()) {
                postMap.put("testDevice", 1);
            }
            postMap.put("reachability", Device.instance().getReachability());

            params.put("POST", postMap);
            params.put("GET", getMap);
            sendObject.put("params", params);
            // The item is appended before the interrupt so that the woken thread finds it in the
            // queue.
            addToSendingBufferReadyObject(sendObject);
            if (sendNow) {
                TransferManager.sendNow();
            }
        }
    }

    private static void addToSendingBufferReadyObject(CustomMap sendObject) {
        synchronized (mutex) {
            _sendingBuffer.add(sendObject);
        }
    }

    /**
     * Does nothing until run has started the thread.
     */
    private static void sendNow() {
        if (_thread != null) {
            _thread.interrupt();
        }
    }

    /* package */ static void onPause() {
        // The pause flag is set before saving, so later passes stop sending; the saved queue is
        // reloaded on a later first run.
        _isPause = true;
        saveSendingBuffer();
    }

    /**
     * Serializes the list under mutex, encrypts it with the same key openSendingBuffer uses to
     * decrypt, and overwrites the file. If the list is null, only the stream header is written,
     * and on reload readObject fails and yields an empty list.
     */
    private static void saveSendingBuffer() {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            if (_sendingBuffer != null) {
                synchronized (mutex) {
                    if (_sendingBuffer != null) {
                        out.writeObject(_sendingBuffer);
                    }
                }
            }
        } catch (IOException e) {
            CustomLog.error(e);
        }
        byte[] encryptData = Mrgs.encode(byteOut.toByteArray(), Define.show_encript_string(Define.ENCRIPT_BUFFER).getBytes());
        MRGSFileManager.writeFile(encryptData, MRGSFileManager.getWritableAppPath() + "customSendBuf.buf");
    }

    public static void onResume() {
        // Only clears the pause flag; sending resumes on the next pass without rereading the file.
        _isPause = false;
    }
}
