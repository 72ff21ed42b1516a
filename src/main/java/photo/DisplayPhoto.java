package photo;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Content URI of the contacts provider's display photos.
 */
public class DisplayPhoto {
    /**
     * Built once at class load by appending the display_photo segment to the contacts provider's
     * authority URI.
     */
    public static final Uri displayPhotoUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "display_photo");

}
