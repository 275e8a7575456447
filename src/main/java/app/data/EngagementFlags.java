/*
 * Declares two boolean engagement switches for an implementer to answer.
 */
package app.data;

public interface EngagementFlags {
    boolean isEfficientEngagementReportingEnabled();

    boolean isRedundantEngagementRemovalEnabled();
}
