package androidx.fragment.app;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of stickers_header: c is labelInfo, d is labelTitle.
 */
public final class j0_2 {
    public final LinearLayout root;
    public final TextView c;
    public final TextView d;

    public j0_2(LinearLayout root, TextView c, TextView d) {
        this.root = root;
        this.c = c;
        this.d = d;
    }
}
