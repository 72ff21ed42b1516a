/*
 * Holds the root ConstraintLayout and the three buttons of the sticker footer. The constructor
 * sets them once and the fields are final, so a binding always points at the same views.
 */
package bindings;

import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The views of stickers_footer that StickersAdapter binds.
 */
public final class StickersFooterBinding {
    public final ConstraintLayout root;
    public final Button buttonAddToTelegram;
    public final Button buttonAddToWhatsApp;
    public final Button buttonAddedToWhatsApp;

    public StickersFooterBinding(ConstraintLayout root, Button buttonAddToTelegram, Button buttonAddToWhatsApp, Button buttonAddedToWhatsApp) {
        this.root = root;
        this.buttonAddToTelegram = buttonAddToTelegram;
        this.buttonAddToWhatsApp = buttonAddToWhatsApp;
        this.buttonAddedToWhatsApp = buttonAddedToWhatsApp;
    }
}
