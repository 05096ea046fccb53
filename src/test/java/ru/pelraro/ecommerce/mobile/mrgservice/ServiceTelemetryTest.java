/*
 * Reads back the encrypted send buffer kept in customSendBuf.buf and checks what one launcher
 * session queued. It expects an applicationRegister call with the app id, platform, an openUDID
 * and the package name. It also expects an addMetric with id 257 and value 1 after a catalogue row
 * is clicked, and exactly one applicationChangeDay report. The day report is forced by storing a
 * session total of 300 and a past day, then waiting until the stored day is today. A second test
 * checks how formatForHTTP orders keys and nests maps.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceTelemetryTest {

    @Test
    @SuppressWarnings("unchecked")
    public void theAppsStartQueuesItsRegistrationAndItsScreensQueueMetrics() throws Exception {
        ApiStandIn.start(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = launcher.get();
        ListView categories = (ListView) main.findViewById(ru.pelraro.android.torg.R.id.catalog_listview);
        // Clicking row 2 of the catalogue is what should queue metric 257, checked below.
        categories.performItemClick(null, 2, 2);
        // a day passes while the app runs: the change is reported once, with the stored total
        Mrgs.setUserDefaults("allSessionKey", 300);
        // Stores a day other than today: day() - 1, or 2 when today is 1. For example, day 1
        // stores 2 and day 15 stores 14.
        Mrgs.setUserDefaults("currentDayKey", Mrgs.day() == 1 ? 2 : Mrgs.day() - 1);
        // the transfer thread looks at the day every five seconds
        for (int i = 0; i < 150 && Mrgs.getUserDefaults("currentDayKey", 0) != Mrgs.day(); i++) {
            Thread.sleep(100);
        }
        // and its next pass finds the day already stored
        Thread.sleep(6000);
        launcher.pause().stop();

        byte[] saved = MRGSFileManager.readFile(MRGSFileManager.getWritableAppPath() + "customSendBuf.buf");
        // Decrypted with the ENCRIPT_BUFFER key, the buffer is a Java-serialized List of CustomMap
        // entries.
        byte[] plain = Mrgs.decode(saved, Define.show_encript_string(Define.ENCRIPT_BUFFER).getBytes());
        List<CustomMap> queue = (List<CustomMap>) new ObjectInputStream(new ByteArrayInputStream(plain)).readObject();

        CustomMap register = null;
        CustomMap metric = null;
        int dayReports = 0;
        for (CustomMap item : queue) {
            // Each entry's params map holds GET and POST maps, and the action name sits in GET.
            CustomMap get = (CustomMap) ((CustomMap) item.get("params")).get("GET");
            if ("applicationChangeDay".equals(get.get("action"))) {
                dayReports++;
                int total = ((Number) ((CustomMap) ((CustomMap) item.get("params")).get("POST")).get("allSession")).intValue();
                // The total must be at least the stored 300 and below 400, leaving room for up to
                // 99 seconds added by this session; for example, 300 plus 7 seconds gives 307.
                assertTrue("the stored total and this session's seconds: " + total, total >= 300 && total < 400);
            }
            if ("applicationRegister".equals(get.get("action"))) {
                register = (CustomMap) item.get("params");
            }
            // Integer.valueOf(257).equals matches only an Integer id, not a Long or a String 257.
            if ("addMetric".equals(get.get("action")) && Integer.valueOf(257).equals(get.get("metricId"))) {
                metric = get;
            }
        }
        assertNotNull(register);
        CustomMap get = (CustomMap) register.get("GET");
        assertEquals("YOUR_MRG_SERVICE_APP_ID", get.get("appId"));
        assertEquals("Android", get.get("platform"));
        assertNotNull(get.get("openUDID"));
        CustomMap application = (CustomMap) ((CustomMap) register.get("POST")).get("application");
        assertEquals(main.getPackageName(), application.get("applicationBundleIdentifier"));
        assertNotNull("the catalogue's metric is queued", metric);
        // The literal 1 is boxed to an Integer, so this passes only if metricValue is held as an
        // Integer.
        assertEquals(1, metric.get("metricValue"));
        assertEquals(1, dayReports);
    }

    @Test
    public void requestStringSortsKeysWithoutCaseAndNestsMaps() {
        CustomMap inner = new CustomMap("y", 2);
        inner.put("x", "a b");
        CustomMap get = new CustomMap("b", 1);
        get.put("A", inner);

        // Keys are compared without case, so "A" comes before "b". Nested map keys are written as
        // A[x] and A[y], and the space in "a b" is form-encoded as "+".
        assertEquals("A[x]=a+b&A[y]=2&b=1", Mrgs.formatForHTTP(get, null, true));
    }
}
