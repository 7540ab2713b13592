package http2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class Settings2Test {

    @Test
    fun setGetMergeAndDefaults() {
        val settings = Settings2()
        assertEquals(-1, settings.headerTableSize)
        assertEquals(65535, settings.initialWindowSize)
        assertEquals(Int.MAX_VALUE, settings.maxConcurrentStreams)
        assertEquals(16384, settings.getMaxFrameSize(16384))

        settings[1] = 4096
        settings[10] = 1
        settings[-1] = 1
        assertEquals(1, settings.size())
        assertEquals(0, settings[7])
        assertFalse(settings.isSet(7))

        val other = Settings2()
        other[4] = 100
        other[5] = 32768
        other[7] = 70000
        settings.merge(other)
        assertEquals(4, settings.size())
        assertTrue(settings.isSet(1))
        assertEquals(4096, settings.headerTableSize)
        assertEquals(70000, settings.initialWindowSize)
        assertEquals(100, settings.maxConcurrentStreams)
        assertEquals(32768, settings.getMaxFrameSize(16384))
    }
}
