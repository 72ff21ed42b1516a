/*
 * Runs the home screen: two single emoji views, the mix view built from them, and shuffle, like
 * and share buttons. onCreate registers the activity-result launcher, onCreateView binds every
 * required view or throws, and onViewCreated wires the listeners. onViewCreated then restores the
 * combo held in the activity-scoped HomeViewModel or picks a random pair. Changes to the mix emoji
 * come back through MixEmojiChangedListener, which refreshes the like button and stores the combo
 * in the view model. The static lastSharedEmoji links this screen to ShareBroadcastReceiver.
 */
package com.privoro.remix.ui.home;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBindings;

import analytics.ActionBundle;
import analytics.AnalyticsEvents;
import analytics.AnalyticsEvents.EmojiKind;
import analytics.AnalyticsEvents.EventAction;
import analytics.AnalyticsEvents.EventLogger;

import app.click.ClickDispatcher;
import app.click.HomeViewModel;
import app.transport.CallbackDispatcher;

import com.google.android.material.button.MaterialButton;
import com.privoro.remix.R;
import com.privoro.remix.ui.emoji.EmojiView;
import com.privoro.remix.ui.emoji.EmojisActivity;
import com.privoro.remix.ui.emoji.MixEmojiView;
import com.privoro.remix.ui.view.TouchableConstraintLayout;

import databinding.HomeBinding;

import java.util.List;
import java.util.Objects;

import app.emoji.Emoji;
import app.emoji.EmojiCombo;
import app.emoji.Favorites;
import app.emoji.SkinToneSelection;

public final class HomeFragment extends Fragment {

	/**
	 * Static so that ShareBroadcastReceiver, which holds no fragment reference, can read it; the
	 * receiver does nothing while it is null.
	 */
	public static Emoji lastSharedEmoji;

	public HomeBinding binding;
	public HomeViewModel homeViewModel;
	public EmojiView selectedEmojiView;
	/**
	 * Created in onCreate; its results are delivered to a CallbackDispatcher bound to this
	 * fragment.
	 */
	public ActivityResultLauncher<Intent> emojiChangeLauncher;

	/**
	 * Records the tapped view in selectedEmojiView and launches the picker with that view's emoji
	 * as EXTRA_FIELD_EMOJI. It then logs emoji1 for the first view and emoji2 for any other view.
	 */
	public static void onEmojiViewClicked(HomeFragment fragment, View view) {
		fragment.selectedEmojiView = (EmojiView) view;

		final Intent emojiIntent = new Intent(fragment.getContext(), EmojisActivity.class);

		final EmojiView selectedEmojiView = fragment.selectedEmojiView;
		emojiIntent.putExtra("EXTRA_FIELD_EMOJI",
			selectedEmojiView == null ? null : selectedEmojiView.getEmoji());

		fragment.emojiChangeLauncher.launch(emojiIntent, null);

		final EventLogger logger = AnalyticsEvents.logger;
		logger.logTapEmoji(Objects.equals(view, fragment.binding.emojiView1)
			? EmojiKind.emoji1 : EmojiKind.emoji2);
		logger.logAction(EventAction.show_view,
			new ActionBundle(EmojiKind.emojis, null));
	}

	public final void bindEmojis() {
		// Picks two emojis and builds their combo with a fresh skin tone selection; the result is
		// read at indices 0 and 1, so pickRandom must return at least two.
		final List<Emoji> emojis = Emoji.Companion.pickRandom(2);

		final EmojiCombo emojiCombo = new EmojiCombo(
			emojis.get(0), emojis.get(1), new SkinToneSelection()
		);

		// An empty first view means nothing is shown yet, so the emojis are set directly; later
		// calls animate each view with a duration of 1000 ms.
		if (binding.emojiView1.getEmoji() == null) {
			binding.emojiView1.setEmoji(emojis.get(0));
			binding.emojiView2.setEmoji(emojis.get(1));
			binding.mixEmojiView.setEmoji(emojiCombo);
		} else {
			final long duration = 1000;
			final int count = 4;

			binding.emojiView1.showEmojiGroup(emojis.get(0), duration, count, true);
			binding.emojiView2.showEmojiGroup(emojis.get(1), duration, count, false);
			binding.mixEmojiView.showEmojiGroup(emojiCombo, duration, count, true);
		}
	}

	/**
	 * Shows a filled red heart when the mix view's combo is among the favorites, and otherwise an
	 * empty heart tinted like the share button. It does nothing if there is no combo or if the
	 * like button is not a MaterialButton.
	 */
	public final void updateLikeButton() {
		final Emoji emoji = binding.mixEmojiView.getEmoji();
		final EmojiCombo emojiCombo = emoji instanceof EmojiCombo ? (EmojiCombo) emoji : null;

		if (emojiCombo == null)
			return;

		final Button like = binding.buttonLike;
		final MaterialButton buttonLike = like instanceof MaterialButton ? (MaterialButton) like : null;
		if (buttonLike == null)
			return;

		// Membership is tested with the list's contains, which compares the combos by equals.
		final boolean isLiked = Favorites.INSTANCE.items.contains(emojiCombo);

		if (isLiked) {
			buttonLike.setIconResource(R.drawable.icon_heart_filled);
			buttonLike.setIconTintResource(android.R.color.holo_red_light);
		} else {
			buttonLike.setIconResource(R.drawable.icon_heart_empty);
			buttonLike.setIconTint(((MaterialButton) binding.buttonShare).getIconTint());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered in onCreate because AndroidX requires launchers to be registered before the
		// fragment is started; registering later throws.
		emojiChangeLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(), new CallbackDispatcher(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_home, container, false);

		// id holds the last identifier looked up, so when a lookup fails the exception below names
		// that view; a missing emojiView2 leaves id at R.id.emojiView2.
		int id = R.id.buttonLike;
		final Button buttonLike = ViewBindings.findChildViewById(root, id);
		if (buttonLike != null) {
			id = R.id.buttonShare;
			final Button buttonShare = ViewBindings.findChildViewById(root, id);
			if (buttonShare != null) {
				id = R.id.buttonShuffle;
				final Button buttonShuffle = ViewBindings.findChildViewById(root, id);
				if (buttonShuffle != null) {
					id = R.id.emojiView1;
					final EmojiView emojiView1 = ViewBindings.findChildViewById(root, id);
					if (emojiView1 != null) {
						id = R.id.emojiView1Container;
						final TouchableConstraintLayout emojiView1Container =
							ViewBindings.findChildViewById(root, id);
						if (emojiView1Container != null) {
							id = R.id.emojiView2;
							final EmojiView emojiView2 = ViewBindings.findChildViewById(root, id);
							if (emojiView2 != null) {
								id = R.id.emojiView2Container;
								final TouchableConstraintLayout emojiView2Container =
									ViewBindings.findChildViewById(root, id);
								if (emojiView2Container != null) {
									id = R.id.mixEmojiView;
									final MixEmojiView mixEmojiView = ViewBindings.findChildViewById(root, id);
									if (mixEmojiView != null) {
										id = R.id.mixEmojiViewContainer;
										final ConstraintLayout mixEmojiViewContainer =
											ViewBindings.findChildViewById(root, id);
										if (mixEmojiViewContainer != null) {
											id = R.id.mixEmojiViewGrandContainer;
											final TouchableConstraintLayout mixEmojiViewGrandContainer =
												ViewBindings.findChildViewById(root, id);
											if (mixEmojiViewGrandContainer != null) {
												id = R.id.viewActions;
												final ConstraintLayout viewActions =
													ViewBindings.findChildViewById(root, id);
												if (viewActions != null) {
													id = R.id.viewEmojis;
													final ConstraintLayout viewEmojis =
														ViewBindings.findChildViewById(root, id);
													if (viewEmojis != null) {
														// The root is cast to ConstraintLayout, so the
														// layout's root element must be one.
														binding = new HomeBinding((ConstraintLayout) root,
															buttonLike, buttonShare, buttonShuffle,
															emojiView1, emojiView1Container,
															emojiView2, emojiView2Container,
															mixEmojiView, mixEmojiViewContainer,
															mixEmojiViewGrandContainer, viewActions, viewEmojis);
														// Scoped to the activity, so this fragment shares
														// the selected combo with
														// FavoriteEmojiClickListener.
														homeViewModel = new ViewModelProvider(requireActivity())
															.get(HomeViewModel.class);

														return root;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		final String resourceName = root.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		binding.emojiView1.setUseCachedImage(false);
		binding.emojiView2.setUseCachedImage(false);

		binding.emojiView1.setOnClickListener(new ClickDispatcher(this, 0));
		binding.emojiView2.setOnClickListener(new ClickDispatcher(this, 1));

		// The listener is attached before any combo is set below, so the first setEmoji on the mix
		// view already updates the like button and the view model.
		binding.mixEmojiView.setOnMixEmojiChanged(new MixEmojiChangedListener(this));

		binding.buttonShuffle.setOnClickListener(new ClickDispatcher(this, 2));
		binding.buttonLike.setOnClickListener(new ClickDispatcher(this, 3));
		binding.buttonShare.setOnClickListener(new ClickDispatcher(this, 4));

		// An unset value is null, which is treated as no previous selection.
		final EmojiCombo previouslySelectedEmoji = homeViewModel.selectedEmoji.getValue();

		if (previouslySelectedEmoji != null) {
			// Writes the value back unchanged; the mix view's setEmoji below stores it again
			// through MixEmojiChangedListener.
			homeViewModel.selectedEmoji.setValue(previouslySelectedEmoji);
			// The single views show the combo's two parts, so they match the mix view.
			binding.emojiView1.setEmoji(previouslySelectedEmoji.emoji1);
			binding.emojiView2.setEmoji(previouslySelectedEmoji.emoji2);
			binding.mixEmojiView.setEmoji(previouslySelectedEmoji);
		} else {
			bindEmojis();
		}
	}

	/**
	 * Logs a share event once the user picks a target in a chooser. Intent.EXTRA_CHOSEN_COMPONENT
	 * names the chosen component, and its package becomes the target parameter, or unknown when it
	 * is absent.
	 */
	public static final class ShareBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String targetPackage = null;
			final ComponentName chosenComponent = intent == null ? null :
				intent.<ComponentName>getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
			final Emoji emoji = lastSharedEmoji;

			if (emoji == null)
				return;

			if (chosenComponent != null)
				targetPackage = chosenComponent.getPackageName();

			final Bundle bundle = new Bundle();
			bundle.putString("item_id", emoji.id);
			// content_type is the runtime class name, so each Emoji subclass logs its own type.
			bundle.putString("content_type", emoji.getClass().getName());
			bundle.putString("target", targetPackage == null ? "unknown" : targetPackage);

			AnalyticsEvents.analytics.getValue().logEvent("share", bundle);
		}

	}

}
