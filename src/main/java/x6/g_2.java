/*
 * A generic interface with one type parameter T and no members.
 */
package x6;

public interface g_2<T> {
}
