package sticker;

import java.io.File;
import java.util.List;

import app.emoji.StickerPacks;

/**
 * One sticker of a pack: its file under files/Stickers, its emojis and the file's size.
 */
public final class Sticker {
    public final String imageFileName;
    public final List<String> emojis;
    public final long size;

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
        this.size = new File(StickerPacks.getDirectory(), imageFileName).length();
    }
}
