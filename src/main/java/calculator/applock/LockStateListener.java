/*
 * Declares an interface with no methods.
 */
package calculator.applock;

public interface LockStateListener {
}
