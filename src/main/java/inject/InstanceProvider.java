package inject;

/**
 * Hands out an instance of T.
 */
public interface InstanceProvider<T> {
    T get();
}
