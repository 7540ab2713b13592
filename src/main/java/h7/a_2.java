package h7;

/**
 * Hands out an instance of T.
 */
public interface a_2<T> {
    T get();
}
