package callbacks;

import com.google.android.gms.tasks.OnFailureListener;

import analytics.AnalyticsEvents;

public final class Callbacks {
    /**
     * Records a failed task's exception, e.g. a dynamic link lookup that failed.
     */
    public static final OnFailureListener failureHandler = e -> AnalyticsEvents.logger.recordException(e);
}
