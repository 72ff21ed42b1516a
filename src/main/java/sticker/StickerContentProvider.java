/*
 * Parses each request from its URI path segments and builds its answer fresh, calling
 * StickerPacks.buildPacks on every query and every file open, so nothing is cached between calls.
 * query returns MatrixCursors with the column names WhatsApp reads: one row per pack for metadata,
 * and one row per sticker for a pack. openFile opens a file read-only, and only when the name is
 * listed by that pack. Both paths find a pack through findPack, which matches the same
 * getIndexText id that StickersFragment sends. Inserts, deletes and updates throw.
 */
package sticker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import app.emoji.StickerPacks;

/**
 * Serves the sticker packs to WhatsApp (authority com.privoro.remix.stickercontentprovider):
 * metadata lists every pack, stickers/<id> a pack's stickers, and stickers_asset/<id>/<file>
 * opens the pack's tray or sticker file under files/Stickers.
 */
public final class StickerContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true reports a successful load; no work is needed here because packs are built
        // per request.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // For example, stickers/<id> gives the two segments "stickers" and "<id>", which selects
        // the second branch.
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 1 && segments.get(0).equals("metadata")) {
            // The column order must match the value order in addRow below, because MatrixCursor
            // stores row values by position.
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers"});
            for (StickerPacks.StickerPack pack : StickerPacks.INSTANCE.buildPacks()) {
                StickerPackInfo info = pack.toStoreSticker();
                // avoidCache is written as the integer 1 or 0.
                cursor.addRow(new Object[]{info.identifier, info.name, info.publisher, info.trayImageFile, info.androidPlayStoreLink, info.iosAppStoreLink, info.publisherEmail, info.publisherWebsite, info.privacyPolicyWebsite, info.licenseAgreementWebsite, info.imageDataVersion, info.avoidCache ? 1 : 0});
            }
            return cursor;
        }
        if (segments.size() == 2 && segments.get(0).equals("stickers")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
            // An unknown id gives an empty cursor rather than an exception.
            StickerPackInfo info = findPack(segments.get(1));
            if (info != null) {
                for (Sticker sticker : info.stickers) {
                    // The emoji list becomes one comma-separated string, so two emojis come out as
                    // "first,second".
                    cursor.addRow(new Object[]{sticker.imageFileName, TextUtils.join(",", sticker.emojis)});
                }
            }
            return cursor;
        }
        // Any other shape, including metadata with extra segments, is rejected.
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    // Only the tray and sticker files of the named pack are opened.
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // The path must be exactly stickers_asset, an id and a file name. Otherwise info stays
        // null and the call ends in FileNotFoundException.
        StickerPackInfo info = segments.size() == 3 && segments.get(0).equals("stickers_asset") ? findPack(segments.get(1)) : null;
        if (info != null) {
            String fileName = segments.get(2);
            // The name is compared against the tray file and every sticker file, with |= keeping
            // any match. A name the pack does not list, or one from another pack, is therefore not
            // opened.
            boolean known = fileName.equals(info.trayImageFile);
            for (Sticker sticker : info.stickers) {
                known |= fileName.equals(sticker.imageFileName);
            }
            if (known) {
                return ParcelFileDescriptor.open(new File(StickerPacks.getDirectory(), fileName), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    /**
     * Scans the freshly built packs in order and converts only the first whose getIndexText equals
     * the identifier; it returns null when none does.
     */
    private static StickerPackInfo findPack(String identifier) {
        for (StickerPacks.StickerPack pack : StickerPacks.INSTANCE.buildPacks()) {
            if (pack.getIndexText().equals(identifier)) {
                return pack.toStoreSticker();
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Decided only by file extension: a path ending in .webp gives image/webp, and any path
        // not ending in .png or .webp gives null.
        String path = uri.getPath();
        return path.endsWith(".png") ? "image/png" : path.endsWith(".webp") ? "image/webp" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
