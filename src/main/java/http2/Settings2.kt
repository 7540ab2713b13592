/*
 * Stores up to ten integer settings indexed by id, with a bit mask recording which ids hold a
 * value. set and merge fill entries and mark their bits, and the typed getters return a stored
 * value only when its bit is set, otherwise a default.
 */
package http2

class Settings2 {
    // Bit set of the ids that hold a value
    private var flags = 0
    private val values = IntArray(10)

    fun merge(other: Settings2) {
        for (i in values.indices) {
            if (other.isSet(i)) set(i, other.get(i))
        }
    }

    operator fun set(id: Int, value: Int): Settings2 {
        // An out-of-range id is ignored without error, and this object is returned either way so
        // calls can be chained.
        if (id >= 0 && id < values.size) {
            flags = flags or (1 shl id)
            values[id] = value
        }
        return this
    }

    /**
     * Reads the raw entry without checking its flag, so an unset id yields 0, while an id outside
     * 0..9 throws.
     */
    operator fun get(id: Int): Int {
        return values[id]
    }

    /**
     * 0x2 is bit 1, matching values[1]; likewise 0x80 is bit 7, 0x10 is bit 4 and 0x20 is bit 5.
     */
    val headerTableSize get() = if (flags and 0x2 != 0) values[1] else -1

    val initialWindowSize get() =  if (flags and 0x80 != 0) values[7] else
        65535


    val maxConcurrentStreams get() =  if (flags and 0x10 != 0) values[4] else
        Int.MAX_VALUE

    fun getMaxFrameSize(defaultValue: Int): Int {
        return if (flags and 0x20 != 0) values[5] else defaultValue
    }

    fun isSet(id: Int): Boolean {
        return flags and (1 shl id) != 0
    }

    fun size(): Int {
        return Integer.bitCount(flags)
    }

    companion object

}
