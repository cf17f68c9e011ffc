/*
 * Immutable holder of one value; only app.flags code can create one.
 */
package app.flags;

/** A named setting; it holds the value it was created with. */
public final class Flag<T> {
    private final T value;

    Flag(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
