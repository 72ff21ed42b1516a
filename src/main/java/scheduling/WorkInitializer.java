package scheduling;

import persistence.EventStore;

import runtime.TransportContext;

/**
 * Hands every context that still has stored events to the scheduler (see CallbackDispatcher kind 2).
 */
public final class WorkInitializer {
    public final EventStore store;
    public final Scheduler scheduler;

    public WorkInitializer(EventStore store, Scheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }

    /** Schedules the upload of a context's events. */
    public interface Scheduler {
        void schedule(TransportContext context, int attemptNumber);
    }
}
