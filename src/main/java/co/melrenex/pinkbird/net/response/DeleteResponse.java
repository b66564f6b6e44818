/*
 * Delete answer that carries only the common code and msg.
 */
package co.melrenex.pinkbird.net.response;

public class DeleteResponse extends BaseResponse {
}
