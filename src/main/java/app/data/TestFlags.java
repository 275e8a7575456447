/*
 * Exposes five test flags of boolean, double, long and string type, created against the
 * measurement namespace URI when the class loads. Each has its own default (false, -3.0, -2, -1
 * and "---"), so the value shows whether a configured value was read. Every getter unwraps the
 * flag's current value on each call.
 */
package app.data;

public final class TestFlags implements TestFlagValues {
    private static final FlagBase<Boolean> BOOLEAN_FLAG;
    private static final FlagBase<Double> DOUBLE_FLAG;
    private static final FlagBase<Long> INT_FLAG;
    private static final FlagBase<Long> LONG_FLAG;
    private static final FlagBase<String> STRING_FLAG;

    static {
        FlagConfig measurement = new FlagConfig(PhenotypeUris.getUri("com.google.android.gms.measurement"));
        BOOLEAN_FLAG = measurement.newBooleanFlag("measurement.test.boolean_flag", false);
        DOUBLE_FLAG = measurement.newDoubleFlag("measurement.test.double_flag", -3.0);
        // The int flag is declared as a Long flag, which is why intFlag returns a long.
        INT_FLAG = measurement.newLongFlag("measurement.test.int_flag", -2L);
        LONG_FLAG = measurement.newLongFlag("measurement.test.long_flag", -1L);
        STRING_FLAG = measurement.newStringFlag("measurement.test.string_flag", "---");
    }

    @Override
    public final long longFlag() {
        return LONG_FLAG.get().longValue();
    }

    @Override
    public final long intFlag() {
        return INT_FLAG.get().longValue();
    }

    @Override
    public final String stringFlag() {
        return STRING_FLAG.get();
    }

    @Override
    public final boolean booleanFlag() {
        return BOOLEAN_FLAG.get().booleanValue();
    }

    @Override
    public final double doubleFlag() {
        return DOUBLE_FLAG.get().doubleValue();
    }
}
