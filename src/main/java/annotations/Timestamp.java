package annotations;

/**
 * Marks a long that is a time in milliseconds since the epoch.
 */
public @interface Timestamp {
}
