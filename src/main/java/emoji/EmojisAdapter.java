/*
 * RecyclerView adapter that shows a list of emojis in inflated emoji_cell views.
 * onCreateViewHolder inflates a cell and wraps it with its binding. onBindViewHolder puts the
 * emoji into the cell's EmojiView and clears the cell's selected state, then selects it again
 * through a main-dispatcher coroutine if the item equals the public selected field. Each bound
 * cell carries its emoji as its view tag and gets one shared ClickDispatcher built on this
 * adapter.
 */
package emoji;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.click.ClickDispatcher;
import app.emoji.Emoji;
import bindings.SingleViewBinding;

import com.privoro.remix.R;
import com.privoro.remix.ui.emoji.EmojiView;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class EmojisAdapter<T extends Emoji> extends RecyclerView.Adapter {
	public final List<T> items;
	public final Function1<T, Unit> onItemClick;

	public EmojisAdapter(final List<? extends T> items,
	                     final Function1<? super T, Unit> onItemClick) {
		// The list is kept as passed, not copied, and getItemCount reads its size on each call.
		this.items = (List<T>)items;
		this.onItemClick = (Function1<T, Unit>)onItemClick;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		var viewHolder = (EmojisAdapter.EmojiViewHolder)holder;
		var emoji = items.get(position);
		((EmojiView) viewHolder.binding.view).setEmoji(emoji);
		// Holders are recycled, so this reset keeps a cell that last showed the selected emoji
		// from staying highlighted.
		viewHolder.itemView.setSelected(false);
		// Objects.equals compares with equals, so a null selected matches no non-null item.
		if (Objects.equals(emoji, selected)) {
			// Mark the cell as selected on the UI dispatcher.
			BuildersKt.launch(GlobalScope.INSTANCE,
					Dispatchers.getMain(), CoroutineStart.DEFAULT, new BindSelectedContinuation(viewHolder, null));
		}

		var itemView = viewHolder.itemView;
		// Replaces the tag left from the cell's previous binding with the emoji now shown.
		itemView.setTag(emoji);
		itemView.setOnClickListener(clickListener);
	}

	/**
	 * One listener instance serves all cells and is created with a reference to this adapter.
	 */
	public final View.OnClickListener clickListener = new ClickDispatcher(this);

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		var view = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_cell,
				parent,
				false);
		return new EmojiViewHolder(view);
	}

	/**
	 * Compared with each item only at bind time; assigning it does not rebind cells already on
	 * screen.
	 */
	public T selected;

	public final class EmojiViewHolder extends RecyclerView.ViewHolder {
		public final SingleViewBinding binding;
		public final View itemView;

		public EmojiViewHolder(final View view) {
			super(view);
			itemView = view;
			binding = SingleViewBinding.bind(view);
		}
	}
}
