package co.melrenex.pinkbird.net.response;

/**
 * Common body of every server answer: code 200 is success, any other code comes with msg.
 */
public class BaseResponse {
    /**
     * Set only by JSON parsing. A body without a code field leaves 0, which PkApiCallback treats
     * as an error.
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
