/*
 * Names the two purposes the rate screen can be opened for.
 */
package operations;

/**
 * What the rate screen was opened for. The ordinal travels in intents, and a missing extra reads
 * as 0, so ADD_OPERATION must stay first.
 */
public enum RateOperation {
    ADD_OPERATION,
    EDIT_OPERATION
}
