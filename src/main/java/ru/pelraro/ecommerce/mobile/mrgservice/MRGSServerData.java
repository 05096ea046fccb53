/*
 * A lazily created singleton that queues requests for TransferManager to send. Each request is a
 * CustomMap whose GET entry names the action and whose POST entry carries the parameters. A
 * request is queued only when the current MRGSUsers user has a numeric slot value.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MRGSServerData {
    @Nullable
    private static volatile MRGSServerData _instance = null;
    private static final Object mutex = new Object();

    @NotNull
    public static MRGSServerData instance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built object, and the second check under the lock keeps two threads from both creating
        // one.
        if (_instance == null) {
            synchronized (mutex) {
                if (_instance == null) {
                    _instance = new MRGSServerData();
                }
            }
        }

        return _instance;
    }

    public interface MRGSServerDataDelegate {
        void loadServerDataDidFinished(CustomMap doc);
    }

    public void loadData() {
        loadDataWithActionId("ServerData");
    }

    void loadDataWithActionId(String actionId) {
        CustomMap currentUser = MRGSUsers.instance().getCurrentUser();
        // The slot must parse as an int of 0 or more. A non-numeric slot makes parseInt throw
        // NumberFormatException.
        if( currentUser != null && currentUser.objectForKey("slot") != null && Integer.parseInt(  currentUser.objectForKey("slot").toString() ) >= 0){

            CustomMap httpBody = new CustomMap();
            {
                CustomMap kp = new CustomMap("action", actionId);
                httpBody.addObject("GET", kp);
            }
            {
                CustomMap post = new CustomMap();
                // The POST entry is sent empty for this request.
                httpBody.addObject("POST", post);
            }

            TransferManager.addToSendingBuffer(httpBody);
        }
    }

    public void bonusInformer(String bonusId)
    {
        CustomMap currentUser = MRGSUsers.instance().getCurrentUser();
        // Unlike loadDataWithActionId, this check rejects slot 0, so the slot must be above 0.
        if( currentUser != null && currentUser.valueForKey("slot") != null &&  Integer.parseInt(currentUser.valueForKey("slot").toString()) > 0){

            CustomMap params2Send = new CustomMap();

            params2Send.put("GET", new CustomMap("action", "BonusInformer"));
            params2Send.put("POST", new CustomMap("BonusId", bonusId));

            TransferManager.addToSendingBuffer(params2Send);
        }
    }
}
