/*
 * Records suppressed exceptions in a weak map keyed on the primary throwable, rejecting
 * self-suppression and null.
 */
package app.data;

final class ThrowableSuppressor extends SuppressionStrategy {
    private final WeakThrowableMap suppressedMap;

    ThrowableSuppressor() {
        suppressedMap = new WeakThrowableMap();
    }

    @Override
    public final void addSuppressed(Throwable throwable, Throwable suppressed) {
        // This runs before the null check, so two null arguments raise IllegalArgumentException
        // rather than NullPointerException.
        if (suppressed == throwable) {
            throw new IllegalArgumentException("Self suppression is not allowed.", suppressed);
        }
        if (suppressed != null) {
            // Passing true to lookup, then adding the suppressed throwable to the returned
            // collection.
            suppressedMap.lookup(throwable, true).add(suppressed);
            return;
        }
        throw new NullPointerException("The suppressed exception cannot be null.");
    }
}
