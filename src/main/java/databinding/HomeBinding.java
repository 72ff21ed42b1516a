/*
 * Holds the home layout's views as final fields, each set once by the constructor from the
 * parameter in the same position, so code using it reads fields instead of looking views up. The
 * two emoji views and the mix view are paired with TouchableConstraintLayout fields
 * (emojiView1Container, emojiView2Container, mixEmojiViewGrandContainer), the layout type that
 * takes whole touch gestures. The remaining containers are plain ConstraintLayouts.
 */
package databinding;

import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privoro.remix.ui.emoji.EmojiView;
import com.privoro.remix.ui.emoji.MixEmojiView;
import com.privoro.remix.ui.view.TouchableConstraintLayout;

/**
 * The views of fragment_home, looked up by HomeFragment.
 */
public final class HomeBinding {
	public final ConstraintLayout root;
	public final Button buttonLike;
	public final Button buttonShare;
	public final Button buttonShuffle;
	public final EmojiView emojiView1;
	public final TouchableConstraintLayout emojiView1Container;
	public final EmojiView emojiView2;
	public final TouchableConstraintLayout emojiView2Container;
	public final MixEmojiView mixEmojiView;
	public final ConstraintLayout mixEmojiViewContainer;
	public final TouchableConstraintLayout mixEmojiViewGrandContainer;
	public final ConstraintLayout viewActions;
	public final ConstraintLayout viewEmojis;

	/**
	 * Arguments are positional and several share a type (three Buttons, two EmojiViews, a number
	 * of layouts), so swapping two of the same type still compiles but binds the wrong view.
	 */
	public HomeBinding(ConstraintLayout root, Button buttonLike, Button buttonShare, Button buttonShuffle,
					   EmojiView emojiView1, TouchableConstraintLayout emojiView1Container,
					   EmojiView emojiView2, TouchableConstraintLayout emojiView2Container,
					   MixEmojiView mixEmojiView, ConstraintLayout mixEmojiViewContainer,
					   TouchableConstraintLayout mixEmojiViewGrandContainer, ConstraintLayout viewActions,
					   ConstraintLayout viewEmojis) {
		this.root = root;
		this.buttonLike = buttonLike;
		this.buttonShare = buttonShare;
		this.buttonShuffle = buttonShuffle;
		this.emojiView1 = emojiView1;
		this.emojiView1Container = emojiView1Container;
		this.emojiView2 = emojiView2;
		this.emojiView2Container = emojiView2Container;
		this.mixEmojiView = mixEmojiView;
		this.mixEmojiViewContainer = mixEmojiViewContainer;
		this.mixEmojiViewGrandContainer = mixEmojiViewGrandContainer;
		this.viewActions = viewActions;
		this.viewEmojis = viewEmojis;
	}
}
