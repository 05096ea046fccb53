/*
 * Process-wide holder for the loaded strings; ShareDialog treats null as not yet loaded.
 */
package ru.pelraro.android.sharedialog;

public class StringsObjectKeeper {

    public static StringsObject stringsObject;

}
