package encoding;

/**
 * Turns a value into the form that is sent, such as a report into its bytes.
 */
public interface Transformer<T, U> {
    U apply(T input);
}
