/*
 * Finds the launch activity through the package manager, so it runs whatever screen the manifest
 * declares as the launcher. It waits about two seconds of real time while draining the main
 * looper, so that loads from the API can finish. Then it lays out the decor view at a fixed 480 by
 * 800 before drawing it and walks the view tree to print the texts. Nothing is asserted, so only
 * an exception makes it fail.
 */
package ru.pelraro.android.torg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start under Robolectric, the app's host here: starts the API stand-in, launches the
 * manifest's launcher screen with the app's own Application, writes a picture of the screen to
 * target/start.png and prints the texts it shows. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiStandIn.start(RuntimeEnvironment.getApplication());
        // getLaunchIntentForPackage gives null when no launcher activity is declared, and the next
        // line then fails on getComponent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws if the launcher class is not an Activity; the launch intent is passed,
        // so the screen sees the same intent as in a real start.
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Twenty rounds of a 100 ms sleep followed by draining the looper give background loads
        // about two seconds in total.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = screen.getWindow().getDecorView();
        // EXACTLY specs force a 480 by 800 layout, whatever size the window has.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // NATIVE graphics mode makes drawing into this bitmap produce real pixels.
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target directory must exist, or
        // FileOutputStream throws.
        File file = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 has no effect on the result.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen " + screen.getClass().getSimpleName() + ", picture " + file.getAbsolutePath());
        print(root);
    }

    private static void print(View view) {
        // Depth-first; isShown also requires every ancestor to be visible, so texts in hidden
        // branches are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
