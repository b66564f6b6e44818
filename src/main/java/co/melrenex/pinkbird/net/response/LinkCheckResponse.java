/*
 * Answer whose data is a single string, besides code and msg.
 */
package co.melrenex.pinkbird.net.response;

public class LinkCheckResponse extends BaseResponse {
    private String data;

    public String getData() {
        return data;
    }
}
