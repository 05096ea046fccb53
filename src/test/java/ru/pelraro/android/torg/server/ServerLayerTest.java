/*
 * Checks the server request layer through services taken from the application's RoboGuice
 * injector, after ApiStandIn.start(app) has run before each test. One test expects performRequest
 * to return null both for an unknown card and for a search made after ApiServer.stop(). The other
 * rebuilds the push registration hash by hand as a SHA-1 over colon-joined fields. It then checks
 * that changing the header's client id and calling rebuildHash changes that hash.
 */
package ru.pelraro.android.torg.server;

import android.app.Application;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;
import roboguice.RoboGuice;
import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.server.cardProperties.ICardPropertiesService;
import ru.pelraro.android.torg.server.pushRegistration.PushRegistrationServerRequest;
import ru.pelraro.android.torg.server.searchByText.ISearchService;
import ru.pelraro.android.torg.service.PreferencesService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServerLayerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApiStandIn.start(app);
    }

    /**
     * Each call asks the injector again; whether the same instance comes back depends on how the
     * type is bound.
     */
    private <T> T inject(Class<T> type) {
        return RoboGuice.getInjector(app).getInstance(type);
    }

    @Test
    public void failedRequestGivesNull() {
        // An id the server does not know yields null instead of an exception.
        assertNull(inject(ICardPropertiesService.class).performRequest("no-such-card"));
        ApiServer.stop();
        try {
            // The server was stopped just before, so this search gets no answer and must also come
            // back as null.
            assertNull(inject(ISearchService.class).performRequest("чайник", null, null, 0, 10));
        } finally {
            ApiServer.stop();
        }
    }

    @Test
    public void pushRegistrationHashSignsEveryField() throws Exception {
        PreferencesService preferences = inject(PreferencesService.class);
        preferences.setClientId("client-7");
        PushRegistrationServerRequest request = inject(PushRegistrationServerRequest.class);
        request.setParams("token-1");

        // The default zone's offset from UTC in minutes at this instant, daylight saving included;
        // for example, a zone three hours ahead gives 10800000 / 60000 = 180.
        long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        // Order matters: fixed platform and app fields, the push token, the offset, the client id,
        // two 0.0 values and the salt, joined by colons; any other order gives a different digest.
        String signed = "android:EC_TORG:1.0.0:token-1:" + offset + ":client-7:0.0:0.0:<PUSH_API_SALT>";
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(signed.getBytes("UTF-8"));
        // BigInteger with signum 1 reads the digest as unsigned and drops leading zero bytes, so
        // "%040x" pads it back to 40 lowercase hex digits.
        assertEquals(String.format("%040x", new BigInteger(1, digest)), request.getRequest().getHash());

        // Changing only the header's client id leaves the old hash in place until rebuildHash
        // recomputes it over the new value.
        request.getHeader().setClientId("client-8");
        request.rebuildHash();
        assertTrue(!request.getRequest().getHash().equals(String.format("%040x", new BigInteger(1, digest))));
    }
}
