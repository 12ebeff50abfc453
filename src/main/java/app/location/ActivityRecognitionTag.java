package app.location;

/**
 * Log tag shared between the activity recognition classes.
 */
public interface ActivityRecognitionTag {
    String logTag5 = "D0";
}
