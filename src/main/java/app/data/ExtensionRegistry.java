/*
 * A registry with no entries; only the single shared empty instance is ever made.
 */
package app.data;

public final class ExtensionRegistry {
    private static final ExtensionRegistry EMPTY = new ExtensionRegistry();

    private ExtensionRegistry() {
    }

    static ExtensionRegistry getEmptyRegistry() {
        return EMPTY;
    }
}
