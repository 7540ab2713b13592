/*
 * Joins the size-aware queue contract with d_2, adding no members.
 */
package queue;

import l8.d_2;

public interface ManagedQueue<T> extends SizedQueue<T>, d_2 {
}
