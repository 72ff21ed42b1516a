package runtime;

/**
 * Stands for the backend that a batch of transport events goes to.
 */
public final class TransportContext {
}
