/*
 * Sends the device token for push registration through doRequest. The request goes to the fixed
 * absolute address returned by the getUrl override instead of an API entry-point resource.
 */
package ru.pelraro.android.torg.server.pushRegistration;

import roboguice.inject.ContextSingleton;

import ru.pelraro.android.torg.server.AbstractTorgService;
import ru.pelraro.android.torg.utils.Utils;

/**
 * Сервис регистрации Device Token.
 *
 */
@ContextSingleton
public class PushRegistrationService
        extends AbstractTorgService<PushRegistrationServerRequest, PushRegistrationServerResponse>
        implements IPushRegistrationService {

    public static final String TAG = Utils.logTag(PushRegistrationService.class);

    @Override
    public PushRegistrationServerResponse performRequest(String token) {
        serverRequest.setParams(token);
        return this.doRequest(serverRequest);
    }

    @Override
    public int getApiEntryPoint() {
        // No entry-point resource is given here; the address is the one returned by getUrl.
        return 0;
    }

    @Override
    public Class getResponseClass() {
        return PushRegistrationServerResponse.class;
    }

    @Override
    protected String getUrl() {
        return "https://pusher.example/emapp-pusher/api/1.0/device/register/";
    }

}
