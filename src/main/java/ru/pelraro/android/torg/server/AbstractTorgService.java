/*
 * Sends a request object to the server as a JSON HTTP POST and turns the JSON reply into the
 * response class that a subclass chooses, returning null if anything fails. Each subclass gives a
 * string resource id for its API entry point, which PreferencesService turns into a URL, and the
 * class to read the reply into. The first call of doRequest in the process installs a TLS socket
 * factory built from the platform's default trust managers and records this in a static flag
 * shared by all subclasses. Each call then builds a fresh RestTemplate with a Jackson converter.
 * Push-registration requests are sent to a fixed separate address instead, and their header and
 * hash are changed just before sending.
 */
package ru.pelraro.android.torg.server;

import android.util.Log;

import com.google.inject.Inject;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import roboguice.inject.ContextSingleton;

import ru.pelraro.android.torg.server.pushRegistration.PushRegistrationServerRequest;
import ru.pelraro.android.torg.service.PreferencesService;
import ru.pelraro.android.torg.utils.Utils;

@ContextSingleton
public abstract class AbstractTorgService<RequestType extends AbstractServerRequest, ResultType extends AbstractServerResponse> {

	public static final String TAG = Utils.logTag(AbstractTorgService.class);

    @Inject
	protected PreferencesService preferencesService;

	@Inject
	protected RequestType serverRequest;
	/**
	 * Shared by every subclass and set only after setup succeeds, so a failed setup is tried again
	 * on the next request.
	 */
	private static boolean certVerificationSetUp;

    /**
     * Any exception, including HTTP errors and JSON failures, is logged and turned into a null
     * result, so callers must check for null.
     */
    @Nullable
    protected final ResultType doRequest(final RequestType serverRequest)
	{
		try {

            if (!certVerificationSetUp) {
                setUpCertVerification();
            }
			
			String serverApiUrl = getUrl();
            final HttpEntity<RequestType> requestEntity = new HttpEntity<RequestType>(serverRequest);
			final RestTemplate restTemplate = createRestTemplate(requestEntity);
            // пуш-регистрация идёт на отдельный сервер
            if (serverRequest instanceof PushRegistrationServerRequest) {
                // The push server gets its own address and client version, and the hash is rebuilt
                // after the version is changed so that it matches the changed header.
                serverApiUrl = "https://push-server.example/emapp-pusher/api/1.0/device/register/";
                ((PushRegistrationServerRequest) serverRequest).header.setClientVersion("1.0.0");
                ((PushRegistrationServerRequest) serverRequest).rebuildHash();
            }
            else
            {
                // Only requests that are not push registrations switch to the HttpComponents
                // request factory; push registration keeps the RestTemplate default.
                restTemplate.setRequestFactory(
                        new HttpComponentsClientHttpRequestFactory());
            }


            // The reply body is read into the class from getResponseClass by the converters set up
            // in createRestTemplate.
            final ResponseEntity<ResultType> responseEntity = restTemplate.exchange(serverApiUrl, HttpMethod.POST, requestEntity, getResponseClass());
			return responseEntity.getBody();

		} catch (Exception e ) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }       
        return null;
	}

	protected String getUrl()
	{
		return preferencesService.getServerPath(getApiEntryPoint());
	}
	protected abstract int getApiEntryPoint();

	protected abstract Class<ResultType> getResponseClass();

	/**
	 * Appends a Jackson converter for application/json to the default converters. Unknown fields
	 * in replies are ignored, so extra server fields do not fail parsing, and null fields are left
	 * out of outgoing JSON.
	 */
	private RestTemplate createRestTemplate(final HttpEntity<RequestType> requestEntity)
	{
		final RestTemplate restTemplate = new RestTemplate();
		final List<HttpMessageConverter<?>> converterList =  restTemplate.getMessageConverters();
		final MappingJacksonHttpMessageConverter mappingJacksonHttpMessageConverter = new MappingJacksonHttpMessageConverter();
		final List<MediaType> mediaTypeList = new ArrayList<MediaType>();
		mediaTypeList.add(new MediaType("application","json"));
		mappingJacksonHttpMessageConverter.setSupportedMediaTypes(mediaTypeList);
        mappingJacksonHttpMessageConverter.getObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mappingJacksonHttpMessageConverter.getObjectMapper().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		converterList.add(mappingJacksonHttpMessageConverter);
		restTemplate.setMessageConverters(converterList);
		return restTemplate;
	}

    private static void setUpCertVerification() {
        Log.d(TAG, "Setting up cert verification");
        try {
            // Use the platform's default trust managers
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the platform's default trust store.
            tmf.init((KeyStore) null);
            final SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, tmf.getTrustManagers(), null);
            // This replaces the process-wide default for every HttpsURLConnection, not only for
            // this service.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            certVerificationSetUp = true;
        } catch (Exception e) {
                e.printStackTrace();
        }
    }
}
