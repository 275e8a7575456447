package droid.timelock.timevault;

/** Clock-face angles in degrees, 0 at twelve o'clock, growing clockwise. */
public final class AngleUtils {

    private AngleUtils() {
    }

    /** Minutes (or any 0-60 dial value) to degrees: 6 a minute. */
    public static float valueToAngle(float minute) {
        return minute * 6.0f;
    }

    public static float secondToAngle(float second) {
        return second * 6.0f;
    }

    public static float hourToAngle(float hour) {
        return hour * 30.0f;
    }

    /** The minute hand moving on with the seconds. */
    public static float minuteSecondToAngle(float minute, float second) {
        return (minute + second / 60.0f) * 6.0f;
    }

    /** The hour hand moving on with the minutes. */
    public static float hourMinuteToAngle(float hour, float minute) {
        return (hour + minute / 60.0f) * 30.0f;
    }

    public static float angleToHour(float angle) {
        return angle / 30.0f;
    }

    public static float angleToMinute(float angle) {
        return angle / 6.0f;
    }
}
