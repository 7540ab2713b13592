/*
 * An empty interface that declares no methods, constants or supertypes.
 */
package l8;

public interface d_2 {
}
