/*
 * Eager singleton whose createFlag returns a new Flag holding the given default value on each
 * call.
 */
package app.flags;

public final class FlagFactory {
    private static final FlagFactory instance = new FlagFactory();

    private FlagFactory() {
    }

    public static FlagFactory getInstance() {
        return instance;
    }

    public <T> Flag<T> createFlag(String name, T defaultValue) {
        return new Flag<>(defaultValue);
    }
}
