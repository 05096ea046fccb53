/*
 * Keeps one ServerData, created on the first call; the synchronized accessor ensures concurrent
 * callers share it.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

public class ServerData {
    private static ServerData _instance = null;


    public static synchronized ServerData instance(){
        if(_instance == null) {
            _instance = new ServerData();
        }
        return _instance;
    }
}
