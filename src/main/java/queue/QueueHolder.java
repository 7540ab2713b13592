/*
 * Exposes an l_2 queue of element type T through one getter.
 */
package queue;

import x6.l_2;

public interface QueueHolder<T> {

    l_2<T> getQueue();

}
