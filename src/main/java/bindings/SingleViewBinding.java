package bindings;

import android.view.View;

/**
 * The binding of a layout whose root is its only bound view: emoji_cell (the EmojiView) and
 * fragment_emoji_grid (the RecyclerView).
 */
public final class SingleViewBinding {
    public final View root;
    public final View view;

    public SingleViewBinding(View root, View view) {
        this.root = root;
        this.view = view;
    }

    public static SingleViewBinding bind(View view) {
        return new SingleViewBinding(view, view);
    }
}
