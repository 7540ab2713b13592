/*
 * Holds one compile-time constant resource id, which the compiler inlines wherever it is used.
 */
package resources;

public final class ResourceIds {
    public static final int resourceId = 2131427599;
}
