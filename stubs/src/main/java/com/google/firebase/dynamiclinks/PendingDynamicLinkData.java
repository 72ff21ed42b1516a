package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for the Firebase Dynamic Links SDK's resolved link data.
 */
public final class PendingDynamicLinkData {
    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
