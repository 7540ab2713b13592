package de.ixravan.util.android;

import java.util.Comparator;

/**
 * Orders buffered events by the time they were made, oldest first.
 */
public class StandardComparator implements Comparator<BufferObject> {

    @Override
    public int compare(BufferObject first, BufferObject second) {
        return Long.compare(first.getCreateTime(), second.getCreateTime());
    }
}
