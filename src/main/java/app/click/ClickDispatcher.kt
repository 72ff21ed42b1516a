/*
 * Routes taps to one of several emoji actions, chosen by a kind code fixed at construction.
 * Home-screen listeners wrap a HomeFragment with kinds 0 to 4, while picker listeners wrap an
 * EmojisAdapter and always get EMOJI_PICKER. onClick casts target back to the type its kind
 * implies, then runs the action: reopening the emoji view, reshuffling, toggling a favorite,
 * sharing a rendered PNG, or passing a picked emoji to the adapter. Like and share both end by
 * logging an analytics event and playing a keyboard-tap haptic.
 */
package app.click

import analytics.ActionBundle
import analytics.AnalyticsEvents
import analytics.EmojiIdBundle
import analytics.ShowViewSourceBundle
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import app.emoji.Emoji
import app.emoji.EmojiCombo
import app.emoji.EmojiImageCache
import app.emoji.Favorites
import app.emoji.StickerPacks
import com.privoro.remix.ui.home.HomeFragment
import emoji.EmojisAdapter
import java.io.File
import java.io.FileOutputStream

/**
 * target holds either a HomeFragment or an EmojisAdapter, and kind decides which cast onClick
 * performs, so the two must match.
 */
class ClickDispatcher private constructor(val target: Any, val kind: Int) : View.OnClickListener {
    private companion object {
        const val HOME_EMOJI_VIEW = 0
        const val HOME_EMOJI_INFO = 1
        const val HOME_EMOJI_SHUFFLE = 2
        const val HOME_EMOJI_LIKE = 3
        const val HOME_EMOJI_SHARE = 4
        const val EMOJI_PICKER = 5
    }

    constructor(fragment: HomeFragment, kind: Int) : this(fragment as Any, kind)

    constructor(adapter: EmojisAdapter<*>) : this(adapter, EMOJI_PICKER)

    override fun onClick(v: View) {
        when (kind) {
            // The view and info kinds both delegate to the same static handler.
            HOME_EMOJI_VIEW -> HomeFragment.onEmojiViewClicked(target as HomeFragment, v)
            HOME_EMOJI_INFO -> HomeFragment.onEmojiViewClicked(target as HomeFragment, v)
            HOME_EMOJI_SHUFFLE -> {
                (target as HomeFragment).bindEmojis()

                AnalyticsEvents.logger.logAction(AnalyticsEvents.EventAction.shuffle, null)
            }
            HOME_EMOJI_LIKE -> {
                val fragment = target as HomeFragment
                val emojiCombo = fragment.binding.mixEmojiView.emoji as? EmojiCombo
                // Nothing is toggled, logged or felt when the mix view shows no EmojiCombo.
                if (emojiCombo == null) {
                    return
                }
                // Toggles favorite membership. Both branches save the list and resync sticker
                // packs; only adding also caches the combo's image, before the sync.
                val added = if (emojiCombo in Favorites.INSTANCE.items) {
                    Favorites.INSTANCE.items.remove(emojiCombo)
                    Favorites.INSTANCE.save()
                    StickerPacks.`sync$default`(StickerPacks.INSTANCE, false, 1)
                    false
                } else {
                    Favorites.INSTANCE.items.add(emojiCombo)
                    Favorites.INSTANCE.save()
                    EmojiImageCache.save(EmojiImageCache.INSTANCE, emojiCombo, null, 2)
                    StickerPacks.`sync$default`(StickerPacks.INSTANCE, false, 1)
                    true
                }
                // The like button is refreshed only after the list has changed, so it shows the
                // new state.
                fragment.updateLikeButton()

                val action = if (added) {
                    AnalyticsEvents.EventAction.favorite
                } else {
                    AnalyticsEvents.EventAction.unfavorite
                }
                // EmojiIdBundle is passed as the bundle-filling lambda that tags the event with
                // the combo.
                AnalyticsEvents.logger.logAction(action, EmojiIdBundle(emojiCombo) as (Bundle) -> Unit)
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            }
            HOME_EMOJI_SHARE -> {
                val fragment = target as HomeFragment
                val emojiCombo = fragment.binding.mixEmojiView.emoji as? EmojiCombo
                if (emojiCombo == null) {
                    return
                }
                val context = fragment.context

                if (context != null) {
                    try {
                        // This is set before rendering, so it stays set even if the share later
                        // fails.
                        HomeFragment.lastSharedEmoji = emojiCombo
                        val bitmap = emojiCombo.renderBitmap(512, 30f)
                        // Each share overwrites the same cacheDir/Share/Emoji.png, and mkdirs
                        // creates the folder on first use.
                        val imagePath = File(context.cacheDir, "Share")
                        if (!imagePath.exists())
                            imagePath.mkdirs()
                        val file = File(imagePath, "Emoji.png")
                        FileOutputStream(file).use { fos ->
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                        }

                        // The authority string must match a FileProvider declared for the app, or
                        // getUriForFile throws and the catch below records it.
                        val fileUri = FileProvider.getUriForFile(
                            context,
                            "com.privoro.remix.fileprovider",
                            file
                        )

                        val shareIntent = ShareCompat.IntentBuilder(fragment.requireActivity())
                            .addStream(fileUri)
                            .setText(emojiCombo.toEmojis())
                            .setType("image/png")
                            .intent
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // The IntentSender form of createChooser exists only from API 22, so older
                        // versions get no broadcast. Request code 0 with FLAG_UPDATE_CURRENT
                        // reuses one PendingIntent and replaces its extra with the latest combo;
                        // it is mutable so that the chooser can fill in the chosen component.
                        val finalIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            // The receiver gets the shared combo back in EXTRA_FIELD_EMOJI once
                            // the user picks a target.
                            val action = Intent(context, HomeFragment.ShareBroadcastReceiver::class.java).apply {
                                putExtra("EXTRA_FIELD_EMOJI", emojiCombo)
                            }
                            Intent.createChooser(
                                shareIntent, null,
                                PendingIntent.getBroadcast(context, 0, action, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE).intentSender
                            )
                        } else {
                            Intent.createChooser(shareIntent, null)
                        }
                        // Grant read access to the image to every app that can handle the share intent
                        context.packageManager.queryIntentActivities(finalIntent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!, PackageManager.MATCH_DEFAULT_ONLY).forEach {
                            context.grantUriPermission(it.activityInfo.packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        fragment.startActivity(finalIntent)
                    } catch (e: Exception) {
                        // A failure in writing, granting or starting is only recorded; the
                        // show_view event and haptic below still run, just as they do when context
                        // is null.
                        AnalyticsEvents.logger.recordException(e)
                    }
                }
                // Logs the share sheet as shown from the mix emoji view.
                AnalyticsEvents.logger.logAction(
                    AnalyticsEvents.EventAction.show_view,
                    ActionBundle(
                        AnalyticsEvents.EmojiKind.shareSheet,
                        ShowViewSourceBundle(AnalyticsEvents.EmojiKind.mixEmoji) as (Bundle) -> Unit
                    ) as (Bundle) -> Unit
                )
                v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val adapter = target as EmojisAdapter<Emoji>
                // Picker item views must carry their Emoji in tag; onItemClick may be unset, in
                // which case the tap does nothing.
                val item = v.tag as Emoji
                adapter.onItemClick?.invoke(item)
            }
        }
    }
}
