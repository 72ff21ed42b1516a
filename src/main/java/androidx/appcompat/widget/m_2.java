package androidx.appcompat.widget;

import android.view.View;

/**
 * The binding of a layout whose root is its only bound view: emoji_cell (the EmojiView) and
 * fragment_emoji_grid (the RecyclerView).
 */
public final class m_2 {
    public final View root;
    public final View b;

    public m_2(View root, View b) {
        this.root = root;
        this.b = b;
    }

    public static m_2 a(View view) {
        return new m_2(view, view);
    }
}
