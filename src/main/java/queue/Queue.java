/*
 * Declares a minimal queue contract: poll, offer, emptiness check and clear.
 */
package queue;

public interface Queue<T> {

    T poll();

    boolean offer(T object);

    boolean isEmpty();

    void clear();
}
