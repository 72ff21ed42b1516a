package chip;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

public class ChipOutlineProvider extends ViewOutlineProvider {
	public final Chip chip;

	public ChipOutlineProvider(final Chip chip) {
		this.chip = chip;
	}

	/**
	 * ViewOutlineProvider only exists from Lollipop on.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void getOutline(final View view, final Outline outline) {
		// The outline follows the chip's drawable, not the view passed in. When that is null, an outline with
		// alpha 0 casts no shadow.
		final var drawable = chip.getChipDrawable();
		if (drawable != null)
			drawable.getOutline(outline);
		else
			outline.setAlpha(0f);
	}
}
