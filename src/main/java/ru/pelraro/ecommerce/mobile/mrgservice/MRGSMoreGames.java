/*
 * Shows a games catalog page in a full-screen WebView. open starts this activity from Service's
 * current activity with catalog 1, and onCreate builds the catalog URL from the app id, catalog,
 * language and current Unix time. The WebView client routes links: a link with at least three
 * "|"-separated parts launches the named installed package or else opens its store URL, and any
 * other link loads in the same WebView. The back key steps back through web history before leaving
 * the activity.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MRGSMoreGames extends Activity {
    private WebView mWebView;


    public static void open() {
        open(1);
    }

    private static void open(int catalog) {

        // Nothing opens when no activity is available.
        Activity activity = Service.instance().getActivity();

        if (activity != null) {
            Intent intent = new Intent(activity, MRGSMoreGames.class);
            intent.putExtra("catalog", catalog);

            activity.startActivity(intent);
        }
    }

    private class MRGSMoreGamesWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(@NotNull WebView view, @NotNull String url) {

            // links of the form "<scheme>|<package>|<store url>": launch the app if installed, otherwise open the store url
            String[] urls = url.split("\\|");
            // split takes a regex, so the bar is escaped; a link with fewer than three parts is
            // treated as an ordinary link.
            if (urls.length >= 3) {
                String bundleId = urls[1];

                // Scans every installed application for an exact package-name match.
                List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo packageInfo : packages) {
                    String name = packageInfo.packageName;
                    if (name.equals(bundleId)) {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageInfo.packageName);
                        startActivity(launchIntent);
                        return true;
                    }
                }

                String urlLink = urls[2];
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(urlLink));
                MRGSMoreGames.this.startActivity(intent);
                return true;

            } else {
                // Loading the link here and returning true keeps all other navigation inside this
                // WebView.
                view.loadUrl(url);
            }


            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        mWebView = new WebView(this);
        final String appId = Application.instance().getAppId();
        // Falls back to catalog 1 when the extra is missing, the same value open() passes.
        final int catalog = getIntent().getIntExtra("catalog", 1);
        final int platform = 8;
        final String preferredLang = Device.instance().getLanguage();
        final String install = "";

        // The t value carries the current Unix time, so each open requests a different URL.
        String urlString = String.format("https://games-catalog.example/pub/moregames/?app_id=%s&catalog=%d&platform=%d&language=%s&install=%s&t=%d",
                appId,
                catalog,
                platform,
                preferredLang,
                install,
                Mrgs.timeUnix());

        mWebView.loadUrl(urlString);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mWebView.setWebViewClient(new MRGSMoreGamesWebViewClient());
        layout.addView(mWebView);

        setContentView(layout, layout.getLayoutParams());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks through the web history while there is any; from the first page the default
        // handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
