/*
 * Holds one shared string key, "uid"; the class has no other state.
 */
package ru.pelraro.android.sharedialog;

public class Constants {

    public static final String UID = "uid";

    public Constants() {

    }

}
