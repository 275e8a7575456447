/*
 * Read-only contract for two boolean flags: whether the feature is enabled and whether debug is
 * on.
 */
package app.data;

public interface BooleanFlagsSource {
    boolean getEnabled();

    boolean isDebug();
}
