/*
 * Extends j_2 with one check of whether an argument is accepted.
 */
package queue;

import x6.j_2;

public interface PredicateQueue<T> extends j_2<T> {

    boolean accepts(T argument);

}
