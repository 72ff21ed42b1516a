package com.google.firebase.ktx;

/**
 * Stand-in for firebase-common-ktx's Firebase object, the receiver of the Kotlin extensions.
 */
public final class Firebase {
    public static final Firebase INSTANCE = new Firebase();

    private Firebase() {
    }
}
