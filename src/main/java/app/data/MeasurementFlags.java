/*
 * Reports two engagement-collection switches backed by boolean flags that default to false. Both
 * flags are created against the measurement namespace URI when the class loads, and each getter
 * reads the current value on every call.
 */
package app.data;

public final class MeasurementFlags implements EngagementFlags {
    private static final FlagBase<Boolean> EFFICIENT_ENGAGEMENT_REPORTING;
    private static final FlagBase<Boolean> REDUNDANT_ENGAGEMENT_REMOVAL;

    static {
        FlagConfig measurement = new FlagConfig(PhenotypeUris.getUri("com.google.android.gms.measurement"));
        EFFICIENT_ENGAGEMENT_REPORTING = measurement.newBooleanFlag("measurement.collection.efficient_engagement_reporting_enabled", false);
        REDUNDANT_ENGAGEMENT_REMOVAL = measurement.newBooleanFlag("measurement.collection.redundant_engagement_removal_enabled", false);
    }

    @Override
    public final boolean isEfficientEngagementReportingEnabled() {
        return EFFICIENT_ENGAGEMENT_REPORTING.get().booleanValue();
    }

    @Override
    public final boolean isRedundantEngagementRemovalEnabled() {
        return REDUNDANT_ENGAGEMENT_REMOVAL.get().booleanValue();
    }
}
