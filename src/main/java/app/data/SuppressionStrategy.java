/*
 * Abstract hook for attaching one throwable to another as suppressed.
 */
package app.data;

abstract class SuppressionStrategy {
    public abstract void addSuppressed(Throwable throwable, Throwable suppressed);
}
