/*
 * Subclasses WebViewClient without overriding anything, so it behaves exactly like the default
 * WebViewClient.
 */
package ru.pelraro.android.social.sharing;

import android.webkit.WebViewClient;

public class ProgressbarWebViewClient extends WebViewClient {
}
