package cct;

/**
 * The part of a log backend's answer that the sender keeps.
 */
public final class LogResponse {
    /** How long to wait before the next request; 0 when the backend names no wait. */
    public final long nextRequestWaitMillis;

    public LogResponse(long nextRequestWaitMillis) {
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }
}
