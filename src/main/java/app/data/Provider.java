/*
 * Supplies a value of type T on each get() call.
 */
package app.data;

public interface Provider<T> {
    T get();
}
