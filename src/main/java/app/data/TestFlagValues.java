/*
 * Five flag getters returning long, long, String, boolean and double.
 */
package app.data;

public interface TestFlagValues {
    long longFlag();

    long intFlag();

    String stringFlag();

    boolean booleanFlag();

    double doubleFlag();
}
