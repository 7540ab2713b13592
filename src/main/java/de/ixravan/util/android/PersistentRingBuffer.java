/*
 * Keeps a bounded list of objects in comparator order, each serialized into its own numbered file
 * in the given directory, so a later instance can rebuild the list. The constructor replays the
 * stored files in number order through insert, and push writes a new file, inserts, then trims
 * from the front. The objects and files lists share one index, so every insert and remove has to
 * change both.
 */
package de.ixravan.util.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A bounded buffer whose objects are each kept in a file of the directory given, so that they
 * survive the process. Objects come out in the comparator's order, equal ones in the order they
 * were pushed; past the capacity, the first in that order is dropped.
 */
public class PersistentRingBuffer {

    private static final String PREFIX = "ring-";

    private final int capacity;
    private final File dir;
    private final Comparator<Object> comparator;
    private final List<Object> objects = new ArrayList<>();
    private final List<File> files = new ArrayList<>();
    private long sequence = 0;

    @SuppressWarnings("unchecked")
    public PersistentRingBuffer(int capacity, File dir, Comparator<?> comparator) throws IOException, ClassNotFoundException {
        this.capacity = capacity;
        this.dir = dir;
        this.comparator = (Comparator<Object>) comparator;
        File[] stored = dir.listFiles((d, name) -> name.startsWith(PREFIX));
        if (stored == null) {
            throw new IOException("cannot read " + dir);
        }
        // Sorting by the numeric suffix, not by name, puts ring-10 after ring-9, so equal objects
        // are reinserted in the order they were pushed.
        Arrays.sort(stored, Comparator.comparingLong(PersistentRingBuffer::sequenceOf));
        for (File file : stored) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                insert(in.readObject(), file);
            }
            // Ends one past the largest number read, e.g. files ring-3 and ring-7 leave sequence
            // at 8, so later pushes don't reuse a file name.
            sequence = Math.max(sequence, sequenceOf(file) + 1);
        }
    }

    private static long sequenceOf(File file) {
        return Long.parseLong(file.getName().substring(PREFIX.length()));
    }

    private void insert(Object object, File file) {
        int index = objects.size();
        // Steps back only past strictly greater objects, so a new object goes after all the equal
        // ones.
        while (index > 0 && comparator.compare(objects.get(index - 1), object) > 0) {
            index--;
        }
        objects.add(index, object);
        files.add(index, file);
    }

    public synchronized void push(Object object) {
        File file = new File(dir, PREFIX + sequence++);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject((Serializable) object);
        } catch (IOException e) {
            throw new IllegalStateException("cannot keep " + object, e);
        }
        insert(object, file);
        while (objects.size() > capacity) {
            // Index 0 holds the smallest object by the comparator; removing it also deletes its
            // file.
            remove(0);
        }
    }

    /**
     * The first object, left in the buffer.
     */
    public synchronized Object peek() {
        if (objects.isEmpty()) {
            throw new NoSuchElementException("buffer is empty");
        }
        return objects.get(0);
    }

    /**
     * Removes the object given, as peek returned it.
     */
    public synchronized void pop(Object object) {
        for (int i = 0; i < objects.size(); i++) {
            // Matches by identity, not equals, so an equal but different object leaves the buffer
            // unchanged.
            if (objects.get(i) == object) {
                remove(i);
                return;
            }
        }
    }

    private void remove(int index) {
        objects.remove(index);
        files.remove(index).delete();
    }

    public synchronized int size() {
        return objects.size();
    }
}
