/*
 * Declares a single shared string constant, the key "uid".
 */
package ru.pelraro.android.logger;

public class Constants
{
	public final static String UID = "uid";
}
