/*
 * Defines callbacks for events on numbered streams: request headers, response headers, stream
 * reset and data. The companion offers a shared no-op listener that returns true from every
 * callback that reports a result and ignores resets. An onData implementation is handed a source
 * with byteCount bytes pending. The no-op version skips exactly that many bytes, so the source is
 * left positioned after them.
 */
package http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

interface StreamListener {

    fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean

    fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean

    fun onRstStream(streamId: Int, errorCode: ErrorCode)

    fun onData(
            streamId: Int,
            source: BufferedSource,
            byteCount: Int,
            last: Boolean
    ): Boolean

    companion object {
        @JvmField
        val noOp: StreamListener = NoOpListener()

        private class NoOpListener : StreamListener {

            override fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean {
                return true
            }

            override fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean {
                return true
            }

            override fun onRstStream(streamId: Int, errorCode: ErrorCode) {
                // NOOP
            }

            override fun onData(
                streamId: Int,
                source: BufferedSource,
                byteCount: Int,
                last: Boolean
            ): Boolean {
                // Discard the incoming bytes
                source.skip(byteCount.toLong())
                return true
            }
        }
    }
}
