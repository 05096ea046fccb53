/*
 * Captures the SDK's first request to its api.php endpoint through a local HTTP proxy and checks
 * its signature. The hash parameter at the end of the query must be the MD5 of the GET string, the
 * decrypted POST string and the secret, joined by ampersands. The proxy records each request's URI
 * and body in a queue and answers 500, so the app gets no real reply. While MainActivity starts,
 * the http.proxyHost and http.proxyPort properties point HTTP connections at the proxy.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.android.torg.ApiStandIn;
import ru.pelraro.android.torg.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestSignatureTest {

    @Test
    public void aQueuedRequestGoesOutSignedOverItsGetAndPostStringsAndTheSecret() throws Exception {
        // The SDK's API host cannot be reached here: a proxy on this machine takes its requests.
        final BlockingQueue<String[]> sent = new ArrayBlockingQueue<String[]>(16);
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        proxy.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
            // offer drops the entry if all 16 slots are full, instead of blocking the server's
            // handler thread.
            sent.offer(new String[]{exchange.getRequestURI().toString(), body.toString("UTF-8")});
            // A response length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        proxy.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        try {
            ApiStandIn.start(RuntimeEnvironment.getApplication());
            Robolectric.buildActivity(MainActivity.class).setup();
            String[] request = null;
            // Waits up to 15 seconds for each captured request and stops at the first whose URI
            // starts with the api.php address; a longer gap ends the loop with request still null.
            for (String[] next; (next = sent.poll(15, TimeUnit.SECONDS)) != null; ) {
                if (next[0].startsWith("http://api.example/pub/api.php?")) {
                    request = next;
                    break;
                }
            }
            assertNotNull(request);
            String query = request[0].substring(request[0].indexOf('?') + 1);
            // The GET string is everything between "?" and the last "&hash="; for example,
            // "a=1&b=2&hash=ff" gives "a=1&b=2" and a hash of "ff", where 6 is the length of
            // "&hash=".
            String getString = query.substring(0, query.lastIndexOf("&hash="));
            String hash = query.substring(query.lastIndexOf("&hash=") + 6);
            assertTrue(request[1], request[1].startsWith("POST="));
            // The body is "POST=" followed by URL-encoded Base64: five characters skip the prefix,
            // then URL-decoding and Base64 without line wraps give the encrypted bytes.
            byte[] encrypted = Base64.decode(URLDecoder.decode(request[1].substring(5), "UTF-8"), Base64.NO_WRAP);
            // trim strips leading and trailing characters at or below space before the string is
            // used in the signature check.
            String postString = new String(Mrgs.decode(encrypted, Define.show_encript_string(Define.SERVER_ENCRYPT).getBytes()), "UTF-8").trim();
            assertEquals(Mrgs.md5(getString + "&" + postString + "&YOUR_MRG_SERVICE_SECRET"), hash);
            assertTrue(getString, getString.contains("appId=YOUR_MRG_SERVICE_APP_ID"));
        } finally {
            System.clearProperty("http.proxyHost");
            proxy.stop(0);
        }
    }
}
