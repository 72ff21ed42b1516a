package com.google.firebase.dynamiclinks.ktx;

import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.ktx.Firebase;

/**
 * Stand-in for firebase-dynamic-links-ktx's extension Firebase.dynamicLinks (not served).
 */
public final class FirebaseDynamicLinksKt {
    /** Needs the default FirebaseApp, as the SDK does. */
    public static FirebaseDynamicLinks getDynamicLinks(Firebase firebase) {
        FirebaseApp.getInstance();
        return FirebaseDynamicLinks.INSTANCE;
    }
}
