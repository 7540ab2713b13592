package de.ixravan.util.android;

import java.io.Serializable;

/**
 * An event kept in the ring buffer, with the time it was made.
 */
public class BufferObject implements Serializable {

    private final Object object;
    private final long createTime;

    public BufferObject(Object object, long createTime) {
        this.object = object;
        this.createTime = createTime;
    }

    public Object getObject() {
        return object;
    }

    public long getCreateTime() {
        return createTime;
    }
}
