/*
 * Exposes a g_2 source of element type T through one getter.
 */
package queue;

import x6.g_2;

public interface SourceProvider<T> {

    g_2<T> getSource();

}
