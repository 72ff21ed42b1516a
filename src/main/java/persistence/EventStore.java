package persistence;

import encoding.Encoding;

import runtime.TransportContext;

import java.util.Objects;

/**
 * The store of transport events that the cursor readers in app.transport read from.
 */
public interface EventStore {
    /** The encoding of an event stored without one. */
    Encoding ENCODING = new Encoding("proto");

    /** The contexts that still have events waiting to be sent. */
    Iterable<TransportContext> loadActiveContexts();

    /** A query step: reads its input (such as a Cursor) into a result. */
    interface Function<T, U> {
        U apply(T input);
    }

    /** One key and value of an event's metadata; equal pairs are one element of a set. */
    final class Metadata {
        public final String key;
        public final String value;

        public Metadata(String key, String value, Object marker) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Metadata && Objects.equals(key, ((Metadata) obj).key) && Objects.equals(value, ((Metadata) obj).value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(key, value);
        }
    }
}
