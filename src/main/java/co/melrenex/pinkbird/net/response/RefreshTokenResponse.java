/*
 * Token refresh answer; data holds one string beside code and msg.
 */
package co.melrenex.pinkbird.net.response;

public class RefreshTokenResponse extends BaseResponse {
    private String data;

    public String getData() {
        return data;
    }
}
