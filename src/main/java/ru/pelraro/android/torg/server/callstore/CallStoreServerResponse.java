/*
 * Call-store response that uses the shared header and body with nothing added.
 */
package ru.pelraro.android.torg.server.callstore;

import ru.pelraro.android.torg.server.AbstractServerResponse;

public class CallStoreServerResponse extends AbstractServerResponse<AbstractServerResponse.ResponseHeader, AbstractServerResponse.ResponseBody> {

}
