/*
 * Declares only a type parameter T; it has no methods or fields.
 */
package x6;

public interface j_2<T> {
}
