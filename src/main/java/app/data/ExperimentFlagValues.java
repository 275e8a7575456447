/*
 * Extends BooleanFlag with one more boolean query, isVerbose.
 */
package app.data;

public interface ExperimentFlagValues extends BooleanFlag {
    boolean isVerbose();
}
