/*
 * A fragment that shows a list of emojis in a grid backed by a RecyclerView, which is the
 * fragment's whole view. onViewCreated wraps that view in a SingleViewBinding and loads the cell
 * sizes from resources unless cellWidth is already set. It then derives the column count from the
 * screen width. setEmojis replaces the list and builds a new adapter with the current
 * onEmojiClick, so it must run after onViewCreated.
 */
package com.privoro.remix.ui.emoji;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privoro.remix.R;

import java.util.List;

import app.emoji.Emoji;
import bindings.SingleViewBinding;
import emoji.EmojisAdapter;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class EmojisFragment<T extends Emoji> extends Fragment {

	public float gridPadding;
	public float cellSpacing;
	public float cellWidth;

	public SingleViewBinding binding;
	public EmojisAdapter<T> adapter;

	public Function1<? super T, Unit> onEmojiClick;

	public List<? extends T> emojis;

	public EmojisFragment() {
		// Starting with an empty list lets callers call indexOf on emojis before setEmojis has
		// ever run.
		this.emojis = CollectionsKt.emptyList();
	}

	public final void setEmojis(List<? extends T> list) {
		this.emojis = list;

		// The adapter keeps the click handler it receives here. Assigning onEmojiClick later does
		// not reach this adapter until setEmojis is called again.
		EmojisAdapter<T> emojisAdapter = new EmojisAdapter<>(list, this.onEmojiClick);

		this.adapter = emojisAdapter;

		SingleViewBinding currentBinding = binding;

		if (currentBinding != null) {
			((RecyclerView) currentBinding.view).setAdapter(emojisAdapter);

		} else {
			Intrinsics.throwUninitializedPropertyAccessException("binding");
			throw null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		return layoutInflater.inflate(R.layout.fragment_emoji_grid, viewGroup, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The fragment layout's root is used both as the binding root and as its view, and is then
		// cast to RecyclerView.
		this.binding = new SingleViewBinding(view, view);

		RecyclerView recyclerView = (RecyclerView) this.binding.view;

		// Sizes may already have been set by the hosting activity or fragment
		boolean needToSetScalarValues = this.cellWidth == 0f;

		// Only an exact zero width triggers the reload. If cellWidth was preset, all three preset
		// values are kept together.
		if (needToSetScalarValues) {
			Resources resources = recyclerView.getResources();
			this.gridPadding = resources.getDimension(R.dimen.emoji_grid_padding);
			this.cellSpacing = resources.getDimension(R.dimen.emoji_cell_spacing);
			this.cellWidth = resources.getDimension(R.dimen.emoji_cell_width);
		}

		recyclerView.setHasFixedSize(true);

		// Worked example: a width of 1080 with padding 16, cell 100 and spacing 8 gives (1080 -
		// 32) / 108 ≈ 9.7, which floors to 9 columns. At least one cell must fit, because
		// GridLayoutManager rejects a span count below one.
		float spanCount =
			(recyclerView.getContext().getResources().getDisplayMetrics().widthPixels - this.gridPadding * 2) / (this.cellWidth + this.cellSpacing);

		spanCount = (float) Math.floor(spanCount);

		int spans = (int) (float) spanCount;

		recyclerView.setLayoutManager(
			new GridLayoutManager(
				recyclerView.getContext(),
				spans
			)
		);
	}
}
