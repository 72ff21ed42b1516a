/*
 * Holds one process-wide Context in a static field, which the analytics instance reads on first
 * use.
 */
package analytics;

import android.annotation.SuppressLint;
import android.content.Context;

public final class AppContext {
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    
    public static final void setContext(Context context) {
        AppContext.context = context;
    }
}
