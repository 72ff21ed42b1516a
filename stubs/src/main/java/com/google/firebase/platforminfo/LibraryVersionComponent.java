package com.google.firebase.platforminfo;

/**
 * Stand-in for firebase-common's LibraryVersionComponent: only the extractor type it names.
 */
public final class LibraryVersionComponent {
    public interface VersionExtractor<T> {
        String extract(T context);
    }
}
