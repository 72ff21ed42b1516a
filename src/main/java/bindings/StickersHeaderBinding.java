/*
 * Holds the header's root LinearLayout and its info and title labels, set once by the constructor
 * and never changed.
 */
package bindings;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of stickers_header that StickersAdapter binds.
 */
public final class StickersHeaderBinding {
    public final LinearLayout root;
    public final TextView labelInfo;
    public final TextView labelTitle;

    public StickersHeaderBinding(LinearLayout root, TextView labelInfo, TextView labelTitle) {
        this.root = root;
        this.labelInfo = labelInfo;
        this.labelTitle = labelTitle;
    }
}
