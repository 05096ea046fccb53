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

@RunWith(RobolectricTestRunner.class)
public class ServiceTelemetryTest {

    @Test
    @SuppressWarnings("unchecked")
    public void theAppsStartQueuesItsRegistrationAndItsScreensQueueMetrics() throws Exception {
        ApiStandIn.start(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = launcher.get();
        ListView categories = (ListView) main.findViewById(ru.pelraro.android.torg.R.id.catalog_listview);
        categories.performItemClick(null, 2, 2);
        launcher.pause().stop();

        byte[] saved = MRGSFileManager.readFile(MRGSFileManager.getWritableAppPath() + "customSendBuf.buf");
        byte[] plain = Mrgs.decode(saved, Define.show_encript_string(Define.ENCRIPT_BUFFER).getBytes());
        List<CustomMap> queue = (List<CustomMap>) new ObjectInputStream(new ByteArrayInputStream(plain)).readObject();

        CustomMap register = null;
        CustomMap metric = null;
        for (CustomMap item : queue) {
            CustomMap get = (CustomMap) ((CustomMap) item.get("params")).get("GET");
            if ("applicationRegister".equals(get.get("action"))) {
                register = (CustomMap) item.get("params");
            }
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
        assertEquals(1, metric.get("metricValue"));
    }

    @Test
    public void requestStringSortsKeysWithoutCaseAndNestsMaps() {
        CustomMap inner = new CustomMap("y", 2);
        inner.put("x", "a b");
        CustomMap get = new CustomMap("b", 1);
        get.put("A", inner);

        assertEquals("A[x]=a+b&A[y]=2&b=1", Mrgs.formatForHTTP(get, null, true));
    }
}
