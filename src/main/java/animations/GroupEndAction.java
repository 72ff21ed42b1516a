package animations;

import android.view.View;

import com.privoro.remix.ui.emoji.EmojiView;

/**
 * Ends EmojiView.showEmojiGroup's animation: drops the sliding group and shows the image again.
 */
public final class GroupEndAction implements Runnable {
	public final EmojiView view;
	public final View group;

	public GroupEndAction(EmojiView view, View group) {
		this.view = view;
		this.group = group;
	}

	@Override
	public void run() {
		view.removeView(group);
		view.imageView.setAlpha(1f);
	}
}
