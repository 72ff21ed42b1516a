/*
 * Hosts an EmojisFragment in the emojisGrid container, with the fragment added in onCreate and
 * filled in onStart. onStart sets the grid sizes and the click handler, then loads every emoji. It
 * also marks the emoji passed in the intent as selected and scrolls to it when the list contains
 * it. A click sets result code -1 and finishes the activity.
 */
package com.privoro.remix.ui.emoji;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.emoji.Emoji;
import bindings.SingleViewBinding;
import emoji.EmojisAdapter;

import com.privoro.remix.R;

/**
 * Shows the emoji grid and returns the chosen emoji in EXTRA_FIELD_EMOJI.
 */
public final class EmojisActivity extends AppCompatActivity {
	/**
	 * This field is assigned in onCreate, and onStart reads it. A null value throws through the
	 * uninitialized-property path.
	 */
	public EmojisFragment<Emoji> emojisFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView((R.layout.activity_emojis));

		setTitle(R.string.select_emoji);

		emojisFragment = new EmojisFragment<>();

		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		EmojisFragment<Emoji> fragment = emojisFragment;

		if (fragment != null) {
			transaction.replace(R.id.emojisGrid, fragment);
			transaction.commit();
			return;
		}
		Intrinsics.throwUninitializedPropertyAccessException("emojisFragment");
		throw null;
	}

	@Override
	public void onStart() {
		// setEmojis below needs the fragment's binding, which is set in its onViewCreated. This
		// step therefore relies on the fragment view committed in onCreate existing by the time
		// super.onStart returns.
		super.onStart();

		EmojisFragment<Emoji> fragment = emojisFragment;

		if (fragment != null) {
			Resources resources = fragment.getResources();
			fragment.gridPadding = resources.getDimension(R.dimen.emoji_grid_padding);
			fragment.cellSpacing = resources.getDimension(R.dimen.emoji_cell_spacing);
			fragment.cellWidth = resources.getDimension(R.dimen.emoji_cell_width);

			// The handler must be set before setEmojis, because the adapter is built with whatever
			// onEmojiClick holds at that moment.
			fragment.onEmojiClick = new ClickHandler();

			List<Emoji> emojis = Emoji.Companion.getAll();

			fragment.setEmojis(emojis);

			// The extra may be absent. A null selection then gives indexOf -1 unless the list
			// contains null, so no scroll happens.
			Emoji activeEmoji = (Emoji) getIntent().getParcelableExtra("EXTRA_FIELD_EMOJI");
			EmojisAdapter<Emoji> adapter = fragment.adapter;

			if (adapter != null) {
				adapter.selected = activeEmoji;
			}

			List<? extends Emoji> shownEmojis = fragment.emojis;

			int indexOfEmoji = shownEmojis.indexOf(activeEmoji);

			// indexOf finds the first equal emoji. For example, a match at position 40 scrolls the
			// grid so that cell is visible.
			if (indexOfEmoji > -1) {
				SingleViewBinding binding = fragment.binding;

				if (binding == null) {
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}

				RecyclerView recyclerView = (RecyclerView) binding.view;
				recyclerView.scrollToPosition(indexOfEmoji);
			}
		} else {
			Intrinsics.throwUninitializedPropertyAccessException("emojisFragment");
			throw null;
		}
	}

	final class ClickHandler extends Lambda implements Function1 {
		ClickHandler() {
			super(1);
		}

		@Override
		public Object invoke(Object o) {
			// The clicked item is put back into the result under the same key the activity reads
			// its input from.
			Emoji emoji = (Emoji) o;

			Intent intent = new Intent();

			intent.putExtra("EXTRA_FIELD_EMOJI", emoji);

			setResult(-1, intent);

			finish();

			return Unit.INSTANCE;
		}
	}
}
