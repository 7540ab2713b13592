/*
 * Adds to the basic queue contract a drain method taking an int count.
 */
package queue;

public interface SizedQueue<T> extends Queue<T> {

    int drain(int number);

}
