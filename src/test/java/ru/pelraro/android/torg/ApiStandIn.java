package ru.pelraro.android.torg;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;
import ru.pelraro.android.torg.activities.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API stand-in on the address that the app's string resources give, and the app from
 * its launcher screen.
 */
public final class ApiStandIn {

    private ApiStandIn() {
    }

    /**
     * Serves ApiServer.DEFAULT_DATA; use the other overload to serve a different data file.
     */
    public static ApiServer start(Context context) throws IOException {
        return start(context, ApiServer.DEFAULT_DATA);
    }

    public static ApiServer start(Context context, String dataPath) throws IOException {
        // Host and protocol version are read from the app's own string resources, so the app's
        // requests reach this server with its configuration unchanged.
        return ApiServer.start(context.getString(R.string.server_domain_path),
                context.getString(R.string.server_protocol_version), dataPath);
    }

    /**
     * The launcher screen as the app starts it, with the stand-in serving; the screens it starts
     * at once are taken off the started list.
     */
    public static MainActivity launch() throws IOException {
        start(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Each call removes one intent from Robolectric's started-activity queue, so the loop
        // needs no body. Afterwards a test's first read sees only what its own actions start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        return main;
    }

    /**
     * Lets background loads that reach the stand-in finish and their results arrive.
     */
    public static void settle() {
        // Up to 30 rounds of idling the main looper and sleeping 50 ms, about 1.5 s in all, so
        // work on other threads can post its results back. An interrupt returns at once and skips
        // the final idle.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
