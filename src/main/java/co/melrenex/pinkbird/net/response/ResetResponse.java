/*
 * Reset answer that carries only the common code and msg.
 */
package co.melrenex.pinkbird.net.response;

public class ResetResponse extends BaseResponse {
}
