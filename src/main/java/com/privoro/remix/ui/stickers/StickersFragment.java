/*
 * Shows the sticker packs in a RecyclerView grid whose adapter calls back into addToWhatsApp or
 * addToTelegram when a pack's footer button is tapped. onCreateView builds the adapter, its two
 * callbacks and a GridLayoutManager that takes its span lookup from the adapter. onResume has the
 * adapter check again which packs are added, so coming back from the other app updates the
 * footers. WhatsApp is started through addPackLauncher, whose result goes to a CallbackDispatcher,
 * while Telegram is started directly with content URIs to the sticker files. In both cases a
 * missing target app shows a toast, and the analytics action is not logged.
 */
package com.privoro.remix.ui.stickers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privoro.remix.R;

import java.io.File;
import java.util.ArrayList;

import analytics.AnalyticsEvents;
import analytics.AnalyticsEvents.EventAction;

import app.emoji.EmojiCombo;
import app.emoji.StickerPacks;
import app.transport.CallbackDispatcher;

import kotlin.Unit;

/**
 * The sticker packs in a grid; each pack's footer adds it to WhatsApp or Telegram.
 */
public final class StickersFragment extends Fragment {

	public static final int DEFAULT_VALUE = 0;

	// Emojis per row.
	public static final int SPAN_COUNT = 4;

	/**
	 * Assigned in onCreateView, which the fragment lifecycle runs before onResume uses it.
	 */
	public StickersAdapter stickerAdapter;

	/**
	 * The result extra in which WhatsApp says why it refused a pack.
	 */
	public final String validationErrorExtra = "validation_error";

	/**
	 * Registered as a field initializer because registerForActivityResult must be called before
	 * the fragment is created. The activity result is handed to a CallbackDispatcher built with
	 * this fragment.
	 */
	public final ActivityResultLauncher<Intent> addPackLauncher =
		registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new CallbackDispatcher(this));

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final RecyclerView stickersGrid = (RecyclerView) inflater.inflate(R.layout.fragment_stickers, container, false);

		stickerAdapter = new StickersAdapter(SPAN_COUNT);
		// The adapter takes Kotlin function types, so each Java lambda has to return
		// Unit.INSTANCE.
		stickerAdapter.setOnWhatsAppClick(pack -> {
			addToWhatsApp(pack);
			return Unit.INSTANCE;
		});
		stickerAdapter.setOnTelegramClick(pack -> {
			addToTelegram(pack);
			return Unit.INSTANCE;
		});

		// Three columns per emoji plus one spacing column on each side, as the adapter counts.
		final GridLayoutManager layoutManager = new GridLayoutManager(stickersGrid.getContext(), SPAN_COUNT * 3 + 2);
		// With SPAN_COUNT 4 the grid has 4*3+2 = 14 columns, and the adapter's lookup says how
		// many of them each item covers.
		layoutManager.setSpanSizeLookup(stickerAdapter.getSpanSizeLookup());
		stickersGrid.setLayoutManager(layoutManager);
		stickersGrid.setAdapter(stickerAdapter);

		return stickersGrid;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume so the added state follows any pack the user just added in the
		// other app.
		stickerAdapter.checkIfStickerPacksAdded();
	}

	/**
	 * Asks WhatsApp to add the pack, which it reads from the sticker content provider.
	 */
	public final void addToWhatsApp(StickerPacks.StickerPack pack) {
		// The id sent must equal what StickerContentProvider.findPack compares with getIndexText.
		// Otherwise the provider finds no pack for it, and the authority names that provider.
		final Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
		intent.putExtra("sticker_pack_id", pack.getIndexText());
		intent.putExtra("sticker_pack_authority", "com.privoro.remix.stickercontentprovider");
		intent.putExtra("sticker_pack_name", pack.name);

		// launch throws ActivityNotFoundException when no app handles the action, so the analytics
		// line runs only after a successful launch.
		try {
			addPackLauncher.launch(intent);
			AnalyticsEvents.logger.logAction(EventAction.send_whatsapp_stickers, null);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getContext(), R.string.add_pack_failed, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Hands the pack's sticker files to Telegram's sticker import.
	 */
	public final void addToTelegram(StickerPacks.StickerPack pack) {
		// The two lists are kept in step, so index i of each describes the same combo.
		final ArrayList<Uri> stickers = new ArrayList<>();
		final ArrayList<String> emojis = new ArrayList<>();
		for (EmojiCombo combo : pack.emojis) {
			// getUriForFile throws IllegalArgumentException if the file lies outside the paths
			// configured for this FileProvider authority.
			stickers.add(FileProvider.getUriForFile(requireContext(), "com.privoro.remix.fileprovider",
				new File(StickerPacks.getDirectory(), combo.getStickerFileName())));
			// Only the combo's first emoji goes with its sticker.
			emojis.add(combo.emoji1.text);
		}

		final Intent intent = new Intent("org.telegram.messenger.CREATE_STICKER_PACK");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, stickers);
		intent.putExtra("IMPORTER", requireContext().getPackageName());
		intent.putStringArrayListExtra("STICKER_EMOJIS", emojis);
		intent.setType("image/*");
		// Gives the receiving app read access to the content URIs in EXTRA_STREAM, which it could
		// not open otherwise.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		try {
			startActivity(intent);
			AnalyticsEvents.logger.logAction(EventAction.send_telegram_stickers, null);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getContext(), R.string.add_pack_failed, Toast.LENGTH_LONG).show();
		}
	}
}
