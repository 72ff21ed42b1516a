/*
 * A source of the current time as a long timestamp.
 */
package app.time;

import annotations.Timestamp;

public interface Clock {
    @Timestamp
    long now();
}
