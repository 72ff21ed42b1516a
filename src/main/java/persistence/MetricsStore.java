package persistence;

/**
 * The store of the transport's client health metrics.
 */
public interface MetricsStore {
    /** The metrics recorded so far. */
    Object load();
}
