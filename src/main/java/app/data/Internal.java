/*
 * A null check that throws, and a long hash that XORs the upper 32 bits into the lower.
 */
package app.data;

final class Internal {
    private Internal() {
    }

    static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    static int hashLong(long value) {
        return (int) (value ^ (value >>> 32));
    }
}
