/*
 * Declares an empty marker interface; implementing it adds no methods or behavior.
 */
package droid.timelock.timevault;

public interface LockStateMarker {}
