package net.solsalio

import app.io.streams.FileStreams
import common.Util
import http.Interceptor
import http.Response
import java.net.ProtocolException

/** This is the last interceptor in the chain. It makes a network call to the server.  */
class CallServerInterceptor(private val forWebSocket: Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Requires a RealInterceptorChain with an exchange already attached; otherwise the cast or
        // !! throws.
        val realChain = chain as RealInterceptorChain
        val exchange = realChain.exchange()!!
        val request = realChain.request()
        val requestBody = request.body
        // Taken before the headers are written and recorded on the response as
        // sentRequestAtMillis.
        val sentRequestMillis = System.currentTimeMillis()
        // Headers always go out first, before any Expect handling or body.
        exchange.writeRequestHeaders(request)

        // Makes sure responseHeadersEnd is reported at most once across the Expect read, the
        // normal read and the 100 retry.
        var invokeStartEvent = true
        var responseBuilder: Response.Builder? = null
        if (HttpMethod.permitsRequestBody(request.method) && requestBody != null) {
            // If there's a "Expect: 100-continue" header on the request, wait for a "HTTP/1.1 100
            // Continue" response before transmitting the request body. If we don't get that, return
            // what we did get (such as a 4xx response) without ever transmitting the request body.
            if ("100-continue".equals(request.header("Expect"), ignoreCase = true)) {
                exchange.flushRequest()
                responseBuilder = exchange.readResponseHeaders(true)
                invokeStartEvent = false
                exchange.responseHeadersEnd()
            }
            if (responseBuilder != null) {
                exchange.noRequestBody()
                if (!exchange.connection.isMultiplexed) {
                    // If the "Expect: 100-continue" expectation wasn't met, prevent the HTTP/1 connection
                    // from being reused. Otherwise we're still obligated to transmit the request body to
                    // leave the connection in a consistent state.
                    exchange.noNewExchangesOnConnection()
                }
            } else if (requestBody.isDuplex()) {
                // Prepare a duplex body so that the application can send a request body later.
                exchange.flushRequest()
                // The duplex body is neither closed nor finished here because the application
                // keeps writing to it later.
                val bufferedRequestBody = FileStreams.buffer(exchange.createRequestBody(request, true))
                requestBody.writeTo(bufferedRequestBody)
            } else {
                // Write the request body if the "Expect: 100-continue" expectation was met.
                val bufferedRequestBody = FileStreams.buffer(exchange.createRequestBody(request, false))
                requestBody.writeTo(bufferedRequestBody)
                bufferedRequestBody.close()
            }
        } else {
            exchange.noRequestBody()
        }

        // A duplex request stays open so its body can still be written.
        if (requestBody == null || !requestBody.isDuplex()) {
            exchange.finishRequest()
        }

        if (responseBuilder == null) {
            // With expectContinue false, a null builder fails on the !!.
            responseBuilder = exchange.readResponseHeaders(false)!!
            if (invokeStartEvent) {
                exchange.responseHeadersEnd()
                invokeStartEvent = false
            }
        }

        var response = responseBuilder
            .request(request)
            .protocol(exchange.connection.protocol)
            .sentRequestAtMillis(sentRequestMillis)
            .receivedResponseAtMillis(System.currentTimeMillis())
            .build()
        var code = response.code
        if (code == 100) {
            // Server sent a 100-continue even though we did not request one. Try again to read the
            // actual response status.
            responseBuilder = exchange.readResponseHeaders(false)
            if (invokeStartEvent) {
                exchange.responseHeadersEnd()
                invokeStartEvent = false
            }
            response = responseBuilder!!
                .request(request)
                .protocol(exchange.connection.protocol)
                .sentRequestAtMillis(sentRequestMillis)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .build()
            code = response.code
        }

        exchange.reportResponseHeaders(response)

        response = if (forWebSocket && code == 101) {
            // Connection is upgrading, but we need to ensure interceptors see a non-null response body.
            response.newBuilder()
                .body(Util.EMPTY_RESPONSE)
                .build()
        } else {
            response.newBuilder()
                .body(exchange.openResponseBody(response))
                .build()
        }

        // A Connection: close header from either side stops new exchanges on this connection, but
        // this response is still returned.
        if ("close".equals(response.request.header("Connection"), ignoreCase = true) ||
            "close".equals(response.header("Connection"), ignoreCase = true)
        ) {
            exchange.noNewExchangesOnConnection()
        }
        // An unknown (-1) or zero length passes, and any positive Content-Length throws.
        if (code == 204 || code == 205) {
            val contentLength = response.body?.contentLength() ?: -1L
            if (contentLength > 0) {
                throw ProtocolException(
                    "HTTP $code had non-zero Content-Length: ${response.body?.contentLength()}"
                )
            }
        }

        return response
    }
}
