/*
 * Hosts a child EmojisFragment in the emojisGrid container to show the favorite combos.
 * onCreateView builds and configures the child and commits it. onStart runs after that, wires the
 * tap handler and loads the current favorites, so the grid is filled again each time the screen
 * starts.
 */
package com.privoro.remix.ui.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privoro.remix.R;
import com.privoro.remix.ui.emoji.EmojisFragment;

import app.emoji.EmojiCombo;
import app.emoji.Favorites;

public final class FavoritesFragment extends Fragment {

	public EmojisFragment<EmojiCombo> emojisFragment;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(
			R.layout.fragment_favorites, container, false);

		emojisFragment = new EmojisFragment<>();
		// The sizes go in before the child's view is created, which computes its columns from them.
		emojisFragment.gridPadding = getResources().getDimension(R.dimen.favorite_emoji_grid_padding);
		emojisFragment.cellSpacing = getResources().getDimension(R.dimen.favorite_emoji_cell_spacing);
		emojisFragment.cellWidth = getResources().getDimension(R.dimen.favorite_emoji_cell_width);

		final FragmentManager fragmentManager =
			getChildFragmentManager();

		final FragmentTransaction fragmentTransaction =
			fragmentManager.beginTransaction();

		fragmentTransaction.replace(R.id.emojisGrid, emojisFragment);
		// commit() schedules the transaction instead of running it at once, so the child's view is
		// created later.
		fragmentTransaction.commit();

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();

		final EmojisFragment<EmojiCombo> fragment = emojisFragment;

		// The handler receives the child itself, because it reaches the activity and the nav
		// controller through that fragment.
		fragment.onEmojiClick = new FavoriteEmojiClickListener(fragment);

		fragment.setEmojis(Favorites.INSTANCE.items);
	}

}
