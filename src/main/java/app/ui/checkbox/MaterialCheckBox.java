/*
 * A checkbox that applies a Material theme overlay and reads the style's button tint and a
 * theme-colors flag. When the flag is on and no tint is present once the view is attached, it
 * builds a four-state tint from the theme's surface, on-surface and activated colors, caches that
 * list, and applies it. setUseMaterialThemeColors switches between that list and no tint.
 */
package app.ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.privoro.remix.R;

public class MaterialCheckBox extends AppCompatCheckBox {
    /**
     * Row order fixes which colors slot each state uses. A negative attribute means the state must
     * be absent, and the first matching row wins.
     */
    public static final int[][] stateLists = new int[][]{
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    /**
     * Read at attach time; assigning it directly does not retint, only setUseMaterialThemeColors
     * does.
     */
    public boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        // createContext is static because it must run inside the super call, before the instance
        // exists.
        super(createContext(context, attrs), attrs, R.attr.checkboxStyle);

        // Load attributes
        TypedArray attributes =
                ThemeEnforcement.obtainStyledAttributes(
                        getContext(),
                        attrs,
                        com.google.android.material.R.styleable.MaterialCheckBox,
                        R.attr.checkboxStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_CheckBox);

        // Indices 0 and 1 follow the order of R.styleable.MaterialCheckBox; a tint is set only when
        // index 0 has a value.
        if (attributes.hasValue(0)) {
            CompoundButtonCompat.setButtonTintList(
                    this,
                    MaterialResources.getColorStateList(getContext(), attributes, 0));
        }
        useMaterialThemeColors = attributes.getBoolean(1, false);
        // Recycled once both values are read; the TypedArray must not be used afterwards.
        attributes.recycle();
    }

    private static Context createContext(Context context, AttributeSet attributeSet) {
        return MaterialThemeOverlay.wrap(
                context,
                attributeSet,
                R.attr.checkboxStyle,
                R.style.Widget_MaterialComponents_CompoundButton_CheckBox);
    }

    /**
     * Null until theme colors are first requested, then cached and reused.
     */
    public ColorStateList materialThemeTintList;

    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialThemeTintList == null) {
            int[][] states = stateLists;
            int[] colors = new int[states.length];

            int colorControlActivated =
                    MaterialColors.getColor(this, R.attr.colorControlActivated);
            int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);
            int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);

            // Checked state first, in order to match the state list order.
            colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1f);

            // Enabled unchecked uses on-surface at 54% over surface. Both disabled rows use 38%,
            // so checked and unchecked look alike when disabled.
            colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
            colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);

            materialThemeTintList = new ColorStateList(states, colors);
        }
        return materialThemeTintList;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tint already set, for example from the XML attribute, is kept; theme colors fill in
        // only when none exists.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Turning the flag off clears any button tint, including one set from XML.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
