/*
 * Lays out sticker packs in a RecyclerView grid: each pack becomes a header, rows of emoji cells
 * framed by narrow spacing cells, and a footer with Telegram and WhatsApp buttons. The packs are
 * flattened once into rows, and each row's view type is its CellType ordinal. onCreateViewHolder
 * turns that ordinal into a holder, and onBindViewHolder fills the holder from the row's pack.
 * spanSizeLookup must be installed on a GridLayoutManager configured with spanCount * 3 + 2 spans
 * so that every grid row adds up exactly. checkIfStickerPacksAdded refreshes each pack's
 * downloaded flag off the main thread, then rebinds everything so the footers switch buttons.
 */
package com.privoro.remix.ui.stickers

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import bindings.SingleViewBinding
import bindings.StickersFooterBinding
import bindings.StickersHeaderBinding

import com.privoro.remix.R
import com.privoro.remix.ui.emoji.EmojiView

import analytics.AppContext

import app.emoji.EmojiCombo
import app.emoji.StickerPacks
import app.emoji.StickerPacks.StickerPack

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import androidx.viewbinding.ViewBindings

import whatsapp.WhatsAppStickers

/**
 * spanCount is the number of emoji cells per grid row; for example, 4 gives a grid of 4 * 3 + 2 =
 * 14 spans.
 */
class StickersAdapter(
    private val spanCount: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Invoked from the footer buttons with the pack of that footer; while a callback is null, its
     * button does nothing.
     */
    var onWhatsAppClick: ((StickerPack) -> Unit)? = null
    var onTelegramClick: ((StickerPack) -> Unit)? = null

    // A span size of 0 stands for a cell that covers the whole row.
    private enum class CellType(val spanSize: Int) {
        HEADER(0),
        FOOTER(0),
        CELL(3),
        SPACING(1)
    }

    /**
     * mixEmoji is set only for CELL items, and index is the emoji's position in its pack.
     * Int.MAX_VALUE in index marks the spacing that closes an incomplete last row.
     */
    private data class Item(val type: CellType, val pack: StickerPack, val mixEmoji: EmojiCombo? = null, val index: Int = 0)

    /**
     * A pack with an empty name and no emojis is appended after the built packs; its header shows
     * only the info label and its footer collapses to nothing.
     */
    private val items: ArrayList<StickerPack> =
        ArrayList<StickerPack>(StickerPacks.INSTANCE.buildPacks()).apply {
            add(StickerPack(Int.MAX_VALUE, "", emptyList()))
        }

    /**
     * Built once on first access and never rebuilt. With spanCount 4 and a 6-emoji pack this gives
     * HEADER, S C C C C S, S C C S(MAX), FOOTER.
     */
    private val rows: List<Item> by lazy {
        items.flatMap { pack ->
            listOf(
                Item(CellType.HEADER, pack)
            ) +
                pack.emojis.flatMapIndexed { index, emoji ->
                    (if (index % spanCount == 0) {
                        listOf(Item(CellType.SPACING, pack))
                    } else {
                        emptyList<Item>()
                    }) + listOf(Item(CellType.CELL, pack, emoji, index)) +
                        (if (index % spanCount == spanCount - 1) {
                            listOf(Item(CellType.SPACING, pack))
                        } else if (index == pack.emojis.size - 1) {
                            // Reached only when the last row is incomplete, because a full last
                            // row already took the first branch.
                            listOf(Item(CellType.SPACING, pack, null, Int.MAX_VALUE))
                        } else {
                            emptyList<Item>()
                        })
                } +
                listOf(Item(CellType.FOOTER, pack))
        }
    }

    /**
     * fullSpan is declared below, but it is only read when getSpanSize runs, after construction
     * has finished.
     */
    val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            val item = rows.get(position)
            val type = item.type
            var spanSize = type.spanSize
            if (spanSize == 0) {
                spanSize = fullSpan
            } else if (type == CellType.SPACING && item.index == Int.MAX_VALUE) {
                // The closing spacing of an incomplete last row also takes the free cells.
                spanSize += (spanCount - item.pack.emojis.size % spanCount) * 3
            }
            // For spanCount 4 and 6 emojis, the second row is spacing 1 + two cells of 3 + closing
            // spacing 1 + (4 - 2) * 3 = 7, for 14 = fullSpan.
            return spanSize
        }
    }

    // Three columns per emoji plus one spacing column on each side.
    private val fullSpan = spanCount * 3 + 2

    override fun getItemCount(): Int = rows.size

    /**
     * The ordinals are HEADER 0, FOOTER 1, CELL 2 and SPACING 3, so reordering CellType changes
     * the mapping in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = rows.get(position).type.ordinal

    inner class EmojiViewHolder(
        val itemView: View
    ) :
        RecyclerView.ViewHolder(itemView) {
        val binding = SingleViewBinding.bind(itemView)

        /**
         * Applied once per holder, so every recycled emoji cell keeps the secondary background and
         * zero margins.
         */
        init {
            itemView.setBackgroundResource(R.color.backgroundColorSecondary)
            itemView.rootView.apply {
                // The cast works only when the RecyclerView uses a GridLayoutManager, which
                // creates these params when the cell is inflated against the parent.
                val layoutParams = layoutParams as GridLayoutManager.LayoutParams
                layoutParams.setMargins(0, 0, 0, 0)
                setLayoutParams(layoutParams)
            }
        }
    }

    inner class HeaderViewHolder(
        val itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val binding: StickersHeaderBinding

        init {
            // Binds by hand and throws a NullPointerException naming the missing id if the header
            // layout lacks either label.
            val labelInfo = ViewBindings.findChildViewById<View>(itemView, R.id.labelInfo) as TextView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + itemView.resources.getResourceName(R.id.labelInfo)
                )
            val labelTitle = ViewBindings.findChildViewById<View>(itemView, R.id.labelTitle) as TextView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + itemView.resources.getResourceName(R.id.labelTitle)
                )
            binding = StickersHeaderBinding(itemView as LinearLayout, labelInfo, labelTitle)
        }
    }

    inner class FooterViewHolder(
        val itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val binding: StickersFooterBinding

        init {
            // Like the header, the footer fails fast if any of its three buttons is missing from
            // the layout.
            val buttonAddToTelegram = ViewBindings.findChildViewById<View>(itemView, R.id.buttonAddToTelegram) as Button?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + itemView.resources.getResourceName(R.id.buttonAddToTelegram)
                )
            val buttonAddToWhatsApp = ViewBindings.findChildViewById<View>(itemView, R.id.buttonAddToWhatsApp) as Button?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + itemView.resources.getResourceName(R.id.buttonAddToWhatsApp)
                )
            val buttonAddedToWhatsApp = ViewBindings.findChildViewById<View>(itemView, R.id.buttonAddedToWhatsApp) as Button?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + itemView.resources.getResourceName(R.id.buttonAddedToWhatsApp)
                )
            binding = StickersFooterBinding(
                itemView as ConstraintLayout,
                buttonAddToTelegram,
                buttonAddToWhatsApp,
                buttonAddedToWhatsApp
            )
        }
    }

    inner class SpacingViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        /**
         * Any type other than 0, 1 or 3, which in practice is CELL's ordinal 2, gets an emoji
         * cell.
         */
        return if (viewType == 0) {
            HeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.stickers_header, parent, false)
            )
        } else if (viewType == 1) {
            FooterViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.stickers_footer, parent, false)
            )
        } else if (viewType == 3) {
            SpacingViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.stickers_spacing, parent, false)
            )
        } else {
            EmojiViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.emoji_cell, parent, false)
            )
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = rows.get(position)
        when (item.type) {
            CellType.HEADER -> {
                holder as HeaderViewHolder
                val pack = item.pack
                // Only the empty trailing pack gets a transparent header, which shows labelInfo
                // instead of a title.
                holder.itemView.setBackgroundResource(
                    if (pack.emojis.isEmpty()) {
                        android.R.color.transparent
                    } else {
                        R.drawable.background_stickers_header
                    }
                )
                holder.binding.labelTitle.text = pack.name

                holder.binding.labelTitle.isVisible = pack.emojis.isNotEmpty()
                holder.binding.labelInfo.isVisible = pack.emojis.isEmpty()
            }

            CellType.FOOTER -> {
                holder as FooterViewHolder
                val pack = item.pack
                // A 144dp footer for real packs; for an empty pack the height is 0 and the footer
                // is also hidden, so it takes no space.
                val heightPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    if (pack.emojis.isEmpty()) 0f else 144f,
                    holder.itemView.context.resources.displayMetrics
                )
                holder.itemView.layoutParams =
                    (holder.itemView.layoutParams as ViewGroup.LayoutParams).apply {
                        height = heightPx.toInt()
                    }
                holder.itemView.isVisible = pack.emojis.isNotEmpty()

                // Exactly one of the two WhatsApp buttons shows, chosen by the flag that
                // checkIfStickerPacksAdded sets.
                holder.binding.buttonAddToWhatsApp.isVisible = !pack.downloaded
                holder.binding.buttonAddedToWhatsApp.isVisible = pack.downloaded

                // Listeners are set again on every bind so that a recycled footer acts on the pack
                // it now shows.
                holder.binding.buttonAddToWhatsApp.setOnClickListener {
                    onWhatsAppClick?.invoke(pack)
                }
                holder.binding.buttonAddToTelegram.setOnClickListener {
                    onTelegramClick?.invoke(pack)
                }
            }

            CellType.CELL -> {
                holder as EmojiViewHolder
                val mixEmoji = item.mixEmoji
                (holder.binding.view as EmojiView).setEmoji(mixEmoji)
                // Clears any selection state left on a recycled view.
                holder.itemView.isSelected = false
            }

            CellType.SPACING -> {
                // Spacing cells carry no data; the cast only checks that the holder type matches
                // the row.
                holder as SpacingViewHolder
            }
        }
    }

    /**
     * Starts on the main thread, does the package queries on the IO dispatcher, then returns to
     * the main thread to notify.
     */
    fun checkIfStickerPacksAdded() {
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                for (pack in items) {
                    // AppContext.context must be set before this runs; the !! is outside the try,
                    // so a null throws instead of marking the pack false.
                    val context = AppContext.context!!

                    val provider = pack.indexText
                    // The flag is true only when a WhatsApp app is installed and both the WhatsApp
                    // and WhatsApp Business queries return true for this pack's indexText. Any
                    // exception yields false, and the empty trailing pack is checked like any
                    // other.
                    pack.downloaded =
                        try {
                            if (WhatsAppStickers.isPackageInstalled("com.whatsapp", context.packageManager) ||
                                WhatsAppStickers.isPackageInstalled("com.whatsapp.w4b", context.packageManager)
                            ) {
                                val addedToWhatsApp =
                                    WhatsAppStickers.isStickerPackAdded(context, provider, "com.whatsapp")
                                val addedToWhatsAppBusiness =
                                    WhatsAppStickers.isStickerPackAdded(context, provider, "com.whatsapp.w4b")
                                addedToWhatsApp && addedToWhatsAppBusiness
                            } else {
                                false
                            }
                        } catch (e: Exception) {
                            false
                        }
                }
            }
            // rows holds the same pack objects as items, so a full rebind shows the new downloaded
            // flags.
            notifyDataSetChanged()
        }
    }
}
