package startup;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * The Application's first call: starts Firebase, which crashlytics and the dynamic links need.
 */
public final class Startup {
    public static void init(Context context) {
        FirebaseApp.initializeApp(context);
    }
}
