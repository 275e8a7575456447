/*
 * Each flag made here asks its FlagConfig for an override by name on every get(), and that lookup
 * reads the process-wide ConfigMap given to setOverrides. When parseValue returns null, as it does
 * through invalid after logging, get() falls back to the flag's default.
 */
package app.data;

import android.net.Uri;
import android.util.Log;

// Makes the flags of one config source (a Phenotype URI); an override set in the ConfigMap wins over a flag's default.
public final class FlagConfig {
    /**
     * Shared by every FlagConfig; volatile so a map set on one thread is seen by get() calls on
     * others, and null until set.
     */
    private static volatile ConfigMap overrides;

    private final Uri uri;

    public FlagConfig(Uri uri) {
        this.uri = uri;
    }

    static void setOverrides(ConfigMap map) {
        overrides = map;
    }

    String lookup(String name) {
        // Read once into a local so the null check and the lookup use the same map even if
        // setOverrides runs between them.
        ConfigMap map = overrides;
        return map == null ? null : map.lookup(uri, null, null, name);
    }

    public FlagBase<Boolean> newBooleanFlag(String name, boolean defaultValue) {
        return new BooleanFlag2(this, name, defaultValue);
    }

    public FlagBase<Double> newDoubleFlag(String name, double defaultValue) {
        return new FlagBase<Double>(this, name, defaultValue) {
            @Override
            Double parseValue(Object value) {
                if (value instanceof Double) {
                    return (Double) value;
                }
                try {
                    // Handles string overrides: "2.5" gives 2.5, while "abc" throws, is logged and
                    // is rejected as null.
                    return Double.parseDouble(String.valueOf(value));
                } catch (NumberFormatException e) {
                    return invalid(this, "double", value);
                }
            }
        };
    }

    public FlagBase<Long> newLongFlag(String name, long defaultValue) {
        return new FlagBase<Long>(this, name, defaultValue) {
            @Override
            Long parseValue(Object value) {
                if (value instanceof Long) {
                    return (Long) value;
                }
                try {
                    return Long.parseLong(String.valueOf(value));
                } catch (NumberFormatException e) {
                    return invalid(this, "long", value);
                }
            }
        };
    }

    public FlagBase<String> newStringFlag(String name, String defaultValue) {
        return new FlagBase<String>(this, name, defaultValue) {
            @Override
            String parseValue(Object value) {
                return String.valueOf(value);
            }
        };
    }

    private static <T> T invalid(FlagBase<?> flag, String type, Object value) {
        Log.e("PhenotypeFlag", "Invalid " + type + " value for " + flag.getName() + ": " + value);
        return null;
    }
}
