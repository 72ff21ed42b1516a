/*
 * Carries one pack's values for the sticker content provider. The ten constructor values are
 * final, while the two store links, the sticker list and the total size are mutable fields. Those
 * four stay null or 0 until something assigns them.
 */
package sticker;

import java.util.List;

/**
 * A sticker pack as the sticker content provider serves it.
 */
public final class StickerPackInfo {
    public final String identifier;
    public final String name;
    public final String publisher;
    /**
     * Besides the stickers' own files, this is the only name openFile will open for the pack.
     */
    public final String trayImageFile;
    public final String publisherEmail;
    public final String publisherWebsite;
    public final String privacyPolicyWebsite;
    public final String licenseAgreementWebsite;
    public final String imageDataVersion;
    /**
     * Served as 1 or 0 in the provider's whatsapp_will_not_cache_stickers column.
     */
    public final boolean avoidCache;
    /**
     * The provider copies these into the metadata row as they are, so an unset link is served as
     * null.
     */
    public String iosAppStoreLink;
    public String androidPlayStoreLink;
    /**
     * The provider iterates this list for both stickers queries and file opens, so it must be
     * assigned before the pack is served.
     */
    public List<Sticker> stickers;
    public long totalSize;

    public StickerPackInfo(String identifier, String name, String publisher, String trayImageFile, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite, String imageDataVersion, boolean avoidCache) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.imageDataVersion = imageDataVersion;
        this.avoidCache = avoidCache;
    }
}
