/*
 * A generic interface over T that declares nothing else at all.
 */
package x6;

public interface l_2<T> {
}
