package ru.pelraro.android.sharedialog.network;

/**
 * The review server's answer, of which nothing is read.
 */
public class RateResponse {
}
