package ru.pelraro.android.torg;

import android.content.Context;

import java.io.IOException;

import apistub.ApiServer;

/**
 * Starts the API stand-in on the address that the app's string resources give.
 */
public final class ApiStandIn {

    private ApiStandIn() {
    }

    public static ApiServer start(Context context) throws IOException {
        return start(context, ApiServer.DEFAULT_DATA);
    }

    public static ApiServer start(Context context, String dataPath) throws IOException {
        return ApiServer.start(context.getString(R.string.server_domain_path),
                context.getString(R.string.server_protocol_version), dataPath);
    }
}
