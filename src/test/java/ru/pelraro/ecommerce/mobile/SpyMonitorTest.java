/*
 * Checks SpyMonitor.isDebugDevice against the device's ANDROID_ID: one listed id gives true and
 * another gives false.
 */
package ru.pelraro.ecommerce.mobile;

import android.app.Application;
import android.provider.Settings;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpyMonitorTest {

    /**
     * Writes the id into the secure settings, then sets the private static debugDevice field to
     * null by reflection, so each check starts from an empty field instead of one filled by an
     * earlier call.
     */
    private boolean debugDeviceWith(String androidId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Field cached = SpyMonitor.class.getDeclaredField("debugDevice");
        cached.setAccessible(true);
        cached.set(null, null);
        return SpyMonitor.isDebugDevice();
    }

    @Test
    public void onlyListedDevicesAreDebugDevicesOnceTheAppHasStarted() throws Exception {
        assertTrue(debugDeviceWith("4C9B9AB6DD311242"));
        assertFalse(debugDeviceWith("0123456789abcdef"));
    }
}
