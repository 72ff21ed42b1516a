package app.ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.g_2;

import common.IoColorUtils;
import styles.StyleUtils;
import resources.ColorResolver;
import styleable.CheckBoxStyleable;
import compat.CompoundButtonCompat;
import theme.MaterialThemeWrapper;

import com.privoro.remix.R;

public class MaterialCheckBox extends g_2 {
    /**
     * Row order matters: a ColorStateList returns the color of the first row that matches the view
     * state, so colors[i] must line up with row i.
     */
    public static final int[][] stateLists = new int[][]{
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    public boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        // The context is wrapped before super runs because the view is built from it, so the
        // wrapped theme must already exist.
        super(createContext(context, attrs), attrs, R.attr.checkboxStyle);

        // Load attributes
        TypedArray attributes =
                StyleUtils.obtainStyledAttributes(
                        getContext(),
                        attrs,
                        CheckBoxStyleable.checkBox,
                        R.attr.checkboxStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_CheckBox);

        // Indices 0 and 1 follow the order of CheckBoxStyleable.checkBox; a tint is set only when
        // index 0 has a value.
        if (attributes.hasValue(0)) {
            CompoundButtonCompat.setButtonTintList(
                    this,
                    ColorResolver.resolve(getContext(), attributes, 0));
        }
        useMaterialThemeColors = attributes.getBoolean(1, false);
        // Recycled after the last read; the TypedArray must not be touched afterwards.
        attributes.recycle();
    }

    private static Context createContext(Context context, AttributeSet attributeSet) {
        return MaterialThemeWrapper.wrap(
                context,
                attributeSet,
                R.attr.checkboxStyle,
                R.style.Widget_MaterialComponents_CompoundButton_CheckBox);
    }

    public ColorStateList materialThemeTintList;

    /**
     * Built on first use and reused afterwards, so the theme colors are read only once per view.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialThemeTintList == null) {
            int[][] states = stateLists;
            int[] colors = new int[states.length];

            int colorControlActivated =
                    IoColorUtils.resolveThemeColor(this, R.attr.colorControlActivated);
            int colorSurface = IoColorUtils.resolveThemeColor(this, R.attr.colorSurface);
            int colorOnSurface = IoColorUtils.resolveThemeColor(this, R.attr.colorOnSurface);

            // Checked state first, in order to match the state list order.
            colors[0] = IoColorUtils.blend(colorSurface, colorControlActivated, 1f);

            // Unchecked enabled uses a blend ratio of 0.54; both disabled rows use 0.38 whether
            // checked or not.
            colors[1] = IoColorUtils.blend(colorSurface, colorOnSurface, 0.54f);
            colors[2] = IoColorUtils.blend(colorSurface, colorOnSurface, 0.38f);
            colors[3] = IoColorUtils.blend(colorSurface, colorOnSurface, 0.38f);

            materialThemeTintList = new ColorStateList(states, colors);
        }
        return materialThemeTintList;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Theme colors are applied on attach only when no tint is set yet, so a tint from XML or
        // code takes precedence.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Clearing removes any tint, including one set before the theme colors were enabled.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
