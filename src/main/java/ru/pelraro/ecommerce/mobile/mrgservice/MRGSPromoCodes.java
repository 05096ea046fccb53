/*
 * Sends promo code requests through TransferManager and routes the replies to one registered
 * delegate. createCode and getAllCodes only queue requests. Replies are handed to requestSuccess,
 * which checks the action echoed in the reply and calls the matching delegate method. When the
 * reply is missing or malformed it calls requestFail with a fixed message instead. A single lazily
 * created instance holds the delegate.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MRGSPromoCodes {

    private static final Object mutex               =   new Object(); // only for mutex
    /**
     * volatile lets the double-checked creation in instance() publish a fully built object to
     * other threads.
     */
    @Nullable private static volatile MRGSPromoCodes _instance  = null;

    public interface MRGSPromoCodesDelegate {
        void createPromoCodeSuccessful(CustomMap promoCode);
        void getAllPromoCodesSuccessful(CustomList promoCodes);
        void promoCodeFailed(String error);
    }

    /**
     * Only one delegate is held; setting another replaces it, and while none is set every outcome
     * is dropped.
     */
    @Nullable private MRGSPromoCodesDelegate _delegate = null;

    public void setDelegate(MRGSPromoCodesDelegate delegate) {
        this._delegate = delegate;
    }

    @NotNull
    static public MRGSPromoCodes instance() {
        if (_instance == null) {
            synchronized (mutex) {
                if (_instance == null) {
                    _instance = new MRGSPromoCodes();
                }
            }
        }
        return _instance;
    }

    /**
     * The level is clamped to 1..200 before sending; for example 500 is sent as 200, and 0 or -3
     * as 1.
     */
    public void createCode(int promoLevel) {
        if (promoLevel > 200) {
            promoLevel = 200;
        }
        if (promoLevel < 1) {
            promoLevel = 1;
        }

        CustomMap request = new CustomMap();
        CustomMap getParams = new CustomMap();
        CustomMap postParams = new CustomMap();
        CustomMap sendingParams = new CustomMap();
        getParams.put("action", "createPromoCode");
        postParams.put("promoLevel", promoLevel);
        sendingParams.put("SEND_NOW", true);

        request.put("GET", getParams);
        request.put("POST", postParams);
        request.put("SENDING_PARAMS", sendingParams);
        TransferManager.addToSendingBuffer(request);
    }

    public void getAllCodes() {
        CustomMap request = new CustomMap();
        CustomMap getParams = new CustomMap();
        // An empty POST section is still included so the request keeps the same three-part layout.
        CustomMap postParams = new CustomMap();
        CustomMap sendingParams = new CustomMap();
        getParams.put("action", "getAllPromoCodes");
        sendingParams.put("SEND_NOW", true);

        request.put("GET", getParams);
        request.put("POST", postParams);
        request.put("SENDING_PARAMS", sendingParams);
        TransferManager.addToSendingBuffer(request);
    }

    /**
     * Dispatches on the reply's "action" entry, which must be present. Any reply that neither
     * branch returns from, such as an unknown action or getAllPromoCodes without a response list,
     * falls through to the failure at the end.
     */
    void requestSuccess(@Nullable CustomMap dict) {
        if (dict == null) {
            requestFail("\u0420\u040e\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b5\u0421\u0402 \u0420\u0406\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u0453\u0420\u00bb \u0420\u0455\u0421\u20ac\u0420\u0451\u0420\u00b1\u0420\u0455\u0421\u2021\u0420\u0405\u0421\u2039\u0420\u00b5 \u0420\u0491\u0420\u00b0\u0420\u0405\u0420\u0405\u0421\u2039\u0420\u00b5");
        } else {
            String action = dict.valueForKey("action").toString();
            if (action.equals("createPromoCode")) {
                CustomMap codeMap = (CustomMap) dict.valueForKey("response");
                // A missing reply map, a missing code and a zero-length code are all treated as a
                // failure.
                if (codeMap == null || (codeMap.valueForKey("promo_code") == null) || (codeMap.valueForKey("promo_code").toString().length() <= 0))  {
                    requestFail("\u0420\u040e\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b5\u0421\u0402 \u0420\u0406\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u0453\u0420\u00bb \u0420\u0455\u0421\u20ac\u0420\u0451\u0420\u00b1\u0420\u0455\u0421\u2021\u0420\u0405\u0421\u2039\u0420\u00b5 \u0420\u0491\u0420\u00b0\u0420\u0405\u0420\u0405\u0421\u2039\u0420\u00b5");
                    return;
                }

                if (_delegate != null) {
                    _delegate.createPromoCodeSuccessful(codeMap);
                }
                return;
            }

            if (action.equals("getAllPromoCodes")) {
                // The response is cast to CustomList, so this action expects a list where
                // createPromoCode expects a map.
                CustomList codes = (CustomList) dict.valueForKey("response");
                if (codes != null) {
                    if (_delegate != null)
                        _delegate.getAllPromoCodesSuccessful(codes);
                    return;
                }
            }
        }

        requestFail("\u0420\u040e\u0420\u00b5\u0421\u0402\u0420\u0406\u0420\u00b5\u0421\u0402 \u0420\u0406\u0420\u00b5\u0421\u0402\u0420\u0405\u0421\u0453\u0420\u00bb \u0420\u0455\u0421\u20ac\u0420\u0451\u0420\u00b1\u0420\u0455\u0421\u2021\u0420\u0405\u0421\u2039\u0420\u00b5 \u0420\u0491\u0420\u00b0\u0420\u0405\u0420\u0405\u0421\u2039\u0420\u00b5");
    }

    /**
     * Errors go only to the delegate; with no delegate set they are discarded.
     */
    void requestFail(String error) {
        if (_delegate != null) {
            _delegate.promoCodeFailed(error);
        }
    }
}
