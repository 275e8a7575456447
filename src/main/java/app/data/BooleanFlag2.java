/*
 * Turns a raw flag value into a Boolean. Boolean values pass through, and strings that match the
 * true or false pattern become true or false. Anything else is logged as an error and yields null.
 */
package app.data;

import android.util.Log;

final class BooleanFlag2 extends FlagBase {
    BooleanFlag2(FlagConfig settings, String name, Boolean defaultValue) {
        super(settings, name, defaultValue);
    }

    @Override
    final Object parseValue(Object value) {
        if (value instanceof Boolean) {
            return value;
        }
        if (value instanceof String) {
            String val = (String) value;
            if (BooleanPatterns.TRUE_PATTERN.matcher(val).matches()) {
                return true;
            }

            if (BooleanPatterns.FALSE_PATTERN.matcher(val).matches()) {
                return false;
            }
        }
        // Reached for a string that matches neither pattern, for any other type and for null,
        // which String.valueOf prints as "null".
        String name = super.getName();
        String strVal = String.valueOf(value);
        // The starting size of the builder fits the message: 28 is the length of the fixed text
        // around the name and the value.
        Log.e("PhenotypeFlag", new StringBuilder(String.valueOf(name).length() + 28 + String.valueOf(strVal).length()).append("Invalid boolean value for ").append(name).append(": ").append(strVal).toString());
        return null;
    }
}
