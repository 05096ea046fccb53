/*
 * Response to the push registration request; its body declares no fields, so only what
 * ResponseHeader and ResponseBody define is read.
 */
package ru.pelraro.android.torg.server.pushRegistration;

import org.codehaus.jackson.annotate.JsonIgnore;

import ru.pelraro.android.torg.server.AbstractServerResponse;
import ru.pelraro.android.torg.utils.Utils;

public class PushRegistrationServerResponse
        extends AbstractServerResponse<AbstractServerResponse.ResponseHeader,
        PushRegistrationServerResponse.CustomResponseBody> {

    @JsonIgnore
    public static final String TAG = Utils.logTag(PushRegistrationServerResponse.class);

    /**
     * Adds nothing to ResponseBody; it only fixes the body type parameter.
     */
    public class CustomResponseBody extends ResponseBody {
        // empty
    }
}
