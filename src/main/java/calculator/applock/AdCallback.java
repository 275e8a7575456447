package calculator.applock;

/** Marker for a screen that hands its ad hooks to AppGroupBuilder. */
public interface AdCallback {
}
