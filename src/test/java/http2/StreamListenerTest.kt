package http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StreamListenerTest {

    @Test
    fun noOpAcceptsAllAndSkipsExactlyTheData() {
        val listener = StreamListener.noOp
        val headers = listOf(Header(":status", "200"))
        assertTrue(listener.onRequestHeaders(1, headers))
        assertTrue(listener.onResponseHeaders(1, headers, true))
        listener.onRstStream(1, ErrorCode.CANCEL)

        val source = Buffer().writeUtf8("skipped|rest")
        assertTrue(listener.onData(1, source, 8, false))
        assertEquals("rest", source.readUtf8())
    }
}
