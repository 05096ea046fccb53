package ru.pelraro.ecommerce.mobile.mrgservice;

import android.app.Activity;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceTelemetryTest {

    @Test
    @SuppressWarnings("unchecked")
    public void startQueuesTheApplicationRegistrationAndTheAppsMetrics() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle options = new Bundle();
        options.putBoolean("debug", true);
        Service.service(activity, "app-1", "secret-1", options);
        Service.instance().onStart();
        Metrics.addMetric(256);
        Service.instance().onStop();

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
            if ("addMetric".equals(get.get("action")) && Integer.valueOf(256).equals(get.get("metricId"))) {
                metric = get;
            }
        }
        assertNotNull(register);
        CustomMap get = (CustomMap) register.get("GET");
        assertEquals("app-1", get.get("appId"));
        assertEquals("Android", get.get("platform"));
        assertNotNull(get.get("openUDID"));
        CustomMap application = (CustomMap) ((CustomMap) register.get("POST")).get("application");
        assertEquals(activity.getPackageName(), application.get("applicationBundleIdentifier"));
        assertNotNull("the app's metric is queued", metric);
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

    @Test
    public void encodedBytesDecodeBack() {
        byte[] source = "очередь запросов".getBytes();
        byte[] key = "YOUR_ENCRIPT_BUFFER_KEY".getBytes();
        byte[] encoded = Mrgs.encode(source, key);
        assertTrue(!Arrays.equals(source, encoded));
        assertArrayEquals(source, Arrays.copyOf(Mrgs.decode(encoded, key), source.length));
    }
}
