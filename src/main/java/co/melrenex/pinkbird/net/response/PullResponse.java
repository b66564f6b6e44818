package co.melrenex.pinkbird.net.response;

import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.server.model.PullData;

public class PullResponse extends BaseResponse {
    private PullData data;

    public PullData getData() {
        return data;
    }

    /**
     * Gson leaves a record's note null when the server sent none, though the field is declared
     * non-null; such notes become empty.
     */
    public void ensureFieldNotNull() {
        // Returns early on missing data or a missing record list, so it can be called on any pull
        // answer.
        if (data == null || data.getRecords() == null) {
            return;
        }
        for (UserRecord record : data.getRecords()) {
            if (record.getNote() == null) {
                record.setNote("");
            }
        }
    }
}
