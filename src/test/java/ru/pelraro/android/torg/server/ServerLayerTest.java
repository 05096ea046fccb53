package ru.pelraro.android.torg.server;

import android.app.Application;
import android.util.Pair;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;
import roboguice.RoboGuice;
import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.entities.DeliveryResult;
import ru.pelraro.android.torg.server.cardProperties.ICardPropertiesService;
import ru.pelraro.android.torg.server.pushRegistration.PushRegistrationServerRequest;
import ru.pelraro.android.torg.server.resultsdelivery.ResultsDeliveryServerRequest;
import ru.pelraro.android.torg.server.searchByText.ISearchService;
import ru.pelraro.android.torg.server.searchByText.SearchByTextServerResponse;
import ru.pelraro.android.torg.service.PreferencesService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ServerLayerTest {

    private Application app;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ApiStandIn.start(app);
    }

    private <T> T inject(Class<T> type) {
        return RoboGuice.getInjector(app).getInstance(type);
    }

    @Test
    public void searchSendsTextRangeAndSortAndParsesThePage() {
        ArrayList<HashMap<String, String>> sort = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> byPrice = new HashMap<String, String>();
        byPrice.put("key", "price");
        byPrice.put("value", "desc");
        sort.add(byPrice);

        SearchByTextServerResponse response = inject(ISearchService.class).performRequest("смартфон", null, sort, 0, 2);

        List<DeliveryResult> results = response.getResponse().getResults();
        assertEquals(2, results.size());
        assertEquals(3, response.getResponse().getRange().getCount());
        assertEquals("Смартфон Гамма Макс", results.get(0).getGoodsName());
        assertEquals(45990.0, results.get(0).getPriceBracket().getFrom(), 0);
        assertEquals(3, results.get(1).getOffersCount());

        Map<String, Object> sent = server.requests.get(server.requests.size() - 1);
        assertEquals("/api/1.0/search/text", sent.get("path"));
        Map<String, Object> request = (Map<String, Object>) sent.get("request");
        assertEquals("смартфон", request.get("search_text"));
        Map<String, Object> range = (Map<String, Object>) request.get("range");
        assertEquals(0, range.get("start"));
        assertEquals(2, range.get("length"));
        assertEquals(sort, range.get("sort_by"));
        assertTrue(((Map<String, Object>) sent.get("header")).containsKey("client_version"));
    }

    @Test
    public void failedRequestGivesNull() {
        assertNull(inject(ICardPropertiesService.class).performRequest("no-such-card"));
        ApiServer.stop();
        try {
            assertNull(inject(ISearchService.class).performRequest("чайник", null, null, 0, 10));
        } finally {
            ApiServer.stop();
        }
    }

    @Test
    public void rangeAndSortGoIntoTheRequestBody() throws Exception {
        ResultsDeliveryServerRequest request = inject(ResultsDeliveryServerRequest.class);
        ArrayList<HashMap<String, String>> sort = new ArrayList<HashMap<String, String>>();
        request.setParams("11", sort, 20, 10);
        sort.add(new HashMap<String, String>());

        Map<String, Object> json = new ObjectMapper().readValue(new ObjectMapper().writeValueAsString(request), Map.class);
        Map<String, Object> body = (Map<String, Object>) json.get("request");
        assertEquals("11", body.get("category_id"));
        Map<String, Object> range = (Map<String, Object>) body.get("range");
        assertEquals(20, range.get("start"));
        assertEquals(10, range.get("length"));
        assertEquals(0, ((List<?>) range.get("sort_by")).size());

        try {
            request.setParams("11", null, null, 10);
            fail("a missing start must be refused");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void pushRegistrationHashSignsEveryField() throws Exception {
        PreferencesService preferences = inject(PreferencesService.class);
        preferences.setClientId("client-7");
        PushRegistrationServerRequest request = inject(PushRegistrationServerRequest.class);
        request.setParams("token-1");

        long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        String signed = "android:EC_TORG:1.0.0:token-1:" + offset + ":client-7:0.0:0.0:<PUSH_API_SALT>";
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(signed.getBytes("UTF-8"));
        assertEquals(String.format("%040x", new BigInteger(1, digest)), request.getRequest().getHash());

        request.getHeader().setClientId("client-8");
        request.rebuildHash();
        assertTrue(!request.getRequest().getHash().equals(String.format("%040x", new BigInteger(1, digest))));
    }
}
