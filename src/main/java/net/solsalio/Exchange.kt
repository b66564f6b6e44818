package net.solsalio

import app.io.streams.Sink
import app.io.streams.Source
import http.Request
import http.Response
import okhttp3.internal.connection.RealConnection

/**
 * CallServerInterceptor drives these steps in order: write headers, optionally stream a body,
 * finish the request, then read response headers and open the body.
 */
interface Exchange {
    /** Returns the connection that will carry this exchange. */
    val connection: RealConnection

    /** Returns a sink where the request body can be streamed. */
    fun createRequestBody(
        request: Request,
        contentLength: Long,
    ): Sink

    /** Flushes the request to the underlying socket.  */
    fun flushRequest()

    /** Finishes writing the request.  */
    fun finishRequest()

    /** Reads a response header. Returns null if no response header has been sent.  */
    fun readResponseHeaders(expectContinue: Boolean): Response.Builder?

    fun reportResponseBodySize(response: Response): Long

    /** Returns a new source for reading a response body.  */
    fun openResponseBody(response: Response): app.io.streams.Source

    fun cancel()

    /** Writes `request` onto the wire.  */
    fun writeRequestHeaders(request: Request)
}
