/*
 * Holds the log tag shared with ActivityRecognitionHelper.
 */
package app.location;

public interface ActivityRecognitionTag {
    String logTag = "D0";
}
