package de.ixravan.util.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.NoSuchElementException;

public class PersistentRingBufferTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keepsOrderAcrossReopeningAndDropsTheOldestPastCapacity() throws Exception {
        File dir = folder.getRoot();
        PersistentRingBuffer buffer = new PersistentRingBuffer(3, dir, new StandardComparator());
        assertThrows(NoSuchElementException.class, buffer::peek);
        buffer.push(new BufferObject("late", 20));
        buffer.push(new BufferObject("early", 10));
        buffer.push(new BufferObject("late too", 20));
        buffer.push(new BufferObject("latest", 30));
        assertEquals(3, buffer.size());

        PersistentRingBuffer reopened = new PersistentRingBuffer(3, dir, new StandardComparator());
        for (String expected : new String[]{"late", "late too", "latest"}) {
            BufferObject first = (BufferObject) reopened.peek();
            assertEquals(expected, first.getObject());
            reopened.pop(first);
        }
        assertEquals(0, reopened.size());
        assertEquals(0, dir.list().length);
    }
}
