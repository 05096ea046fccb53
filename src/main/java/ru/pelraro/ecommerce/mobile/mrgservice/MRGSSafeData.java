/*
 * Keeps an int stored XOR-masked alongside a plain copy, and queues a "userCheater" report through
 * TransferManager whenever the two disagree. addInt and intValue check the pair before using the
 * value, while setInt overwrites both without a check.
 */
package ru.pelraro.ecommerce.mobile.mrgservice;

class MRGSSafeData {
    /**
     * Holds the value XORed with the mask; intValue unmasks it.
     */
    private int _data;
    /**
     * Plain copy of the expected value, compared with the unmasked _data.
     */
    private int _failInt;
    private final int XOR = 0x00f60;

    public MRGSSafeData() {
        _data = 0;
        _failInt = 0;
        setInt(0);
    }

    int setInt(int newInt) {
        // Both copies are written together, so the next check passes; the returned value equals
        // newInt.
        _data = newInt ^ XOR;
        _failInt = newInt;
        return _data ^ XOR;
    }

    public int addInt(int addInt) {
        checkCheaterInt();
        // Unmasks, adds and re-masks; for example a stored 5 plus 3 leaves _failInt at 8 and
        // intValue at 8. Overflow wraps in the same way in both copies.
        addInt = ((_data ^ XOR) + addInt) ^ XOR;
        _failInt = addInt ^ XOR;
        _data = addInt;
        return _data ^ XOR;
    }

    public int intValue() {
        // A mismatch is reported, but the stored value is still returned.
        checkCheaterInt();
        return _data ^ XOR;
    }

    private void checkCheaterInt() {
        // After addInt writes a consistent pair, a previous mismatch no longer shows, so each
        // mismatch is reported only until the next addInt or setInt.
        if (_failInt != (_data ^ XOR)) {
            sendToServerCheater();
        }
    }

    private void sendToServerCheater() {
        CustomMap params2Send = new CustomMap();

        CustomMap params = new CustomMap();
        // The report carries the expected value as "want" and the unmasked stored value as "have";
        // unlike the other requests it has no SENDING_PARAMS section.
        params.addObject("want", _failInt);
        params.addObject("have", _data ^ XOR);

        CustomMap getParams = new CustomMap();
        getParams.put("action", "userCheater");
        params2Send.put("GET", getParams);

        CustomMap dictPost = new CustomMap();
        dictPost.put("params", params);
        params2Send.put("POST", dictPost);

        TransferManager.addToSendingBuffer(params2Send);
    }
}
