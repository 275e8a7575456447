/*
 * A FlagSource whose three methods all throw NoSuchMethodError, so any call to getVersion,
 * isEnabled or getConfig fails.
 */
package app.data;

final class UnsupportedFlags implements FlagSource {
    @Override
    public final int getVersion() {
        throw new NoSuchMethodError();
    }

    @Override
    public final boolean isEnabled() {
        throw new NoSuchMethodError();
    }

    @Override
    public final MessageLite getConfig() {
        throw new NoSuchMethodError();
    }
}
