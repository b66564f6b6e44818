package co.melrenex.pinkbird.net.response;

import java.util.List;

public class PushResponse extends BaseResponse {
    private PushData data;

    public PushData getData() {
        return data;
    }

    /**
     * failQueue holds the positions, as strings, of the pushed changes the server did not apply.
     */
    public static class PushData {
        /**
         * May be null when the server sends no list. The entries are strings, so they must be
         * parsed before use as positions.
         */
        public List<String> failQueue;
    }
}
