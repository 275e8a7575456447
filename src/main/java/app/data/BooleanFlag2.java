package app.data;

import android.util.Log;

final class BooleanFlag2 extends FlagBase {
    BooleanFlag2(FlagConfig settings, String name, Boolean defaultValue) {
        super(settings, name, defaultValue);
    }

    @Override
    final Object parseValue(Object flag) {
        if (flag instanceof Boolean) {
            return flag;
        }
        if (flag instanceof String) {
            String val = (String) flag;
            if (BooleanPatterns.TRUE_PATTERN.matcher(val).matches()) {
                return true;
            }

            if (BooleanPatterns.FALSE_PATTERN.matcher(val).matches()) {
                return false;
            }
        }
        String name = super.getName();
        String strVal = String.valueOf(flag);
        Log.e("PhenotypeFlag", new StringBuilder(String.valueOf(name).length() + 28 + String.valueOf(strVal).length()).append("Invalid boolean value for ").append(name).append(": ").append(strVal).toString());
        return null;
    }
}
