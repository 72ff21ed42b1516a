/*
 * Keeps an action bar's title and navigation icon in step with the current navigation destination.
 * Each change fills {arg} placeholders in the label from the arguments to form the title, then
 * checks whether the destination or any ancestor is top level. Top level without a drawer hides
 * the icon. Otherwise one kept DrawerArrowDrawable shows a hamburger at progress 0 or an arrow at
 * progress 1, and animates between them on later changes. The title step casts this to
 * AppBarDrawableListener, so the instance must be one whenever a destination has a label.
 */
package navigation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.privoro.remix.R;

import androidx.navigation.FloatingWindow;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Updates the action bar title and navigation icon when the navigation destination changes.
 */
public abstract class AppBarNavListener implements NavController.OnDestinationChangedListener {
    /**
     * Held weakly so the listener does not keep the drawer alive; null means no drawer was
     * configured, which differs from a cleared reference.
     */
    public final WeakReference<DrawerLayout> drawerRef;
    public final Context context;
    public final Set<Integer> topLevelIds;
    /**
     * Created on the first call that shows an icon and then reused, so its current progress is the
     * start point of later animations.
     */
    public DrawerArrowDrawable drawerArrow;
    /**
     * Cancelled before a replacement starts, so two animators never drive the same drawable.
     */
    public ValueAnimator indicatorAnimator;

    public AppBarNavListener(Context context, AppBarConfiguration paramConfig) {
        super();
        this.context = context;
        topLevelIds = paramConfig.topLevelIds;
        DrawerLayout drawer = paramConfig.drawerLayout;
        if (drawer != null) {
            drawerRef = new WeakReference<>(drawer);
        } else {
            drawerRef = null;
        }
    }

    @Override
    public void onDestinationChanged(NavController navController, NavDestination destination, Bundle args) {
        // Floating destinations, such as dialogs, leave the title and icon unchanged.
        if (destination instanceof FloatingWindow) {
            return;
        }

        DrawerLayout drawerLayout = null;
        if (drawerRef != null) {
            drawerLayout = drawerRef.get();
        }

        // A drawer was configured but has been collected, so remove this listener from
        // navController and stop.
        if (drawerRef != null && drawerLayout == null) {
            navController.removeOnDestinationChangedListener(this);
            return;
        }

        CharSequence label = destination.getLabel();
        if (label != null) {
            StringBuffer title = new StringBuffer();
            // The reluctant .+? stops at the first closing brace, so "{a} and {b}" yields two
            // matches, a and b, rather than one.
            Matcher matcher = Pattern.compile("\\{(.+?)\\}").matcher(label);
            // Matches arguments inside of curly brackets,
            // e.g. {someArgument}, {someOtherArgument}
            while (matcher.find()) {
                String argName = matcher.group(1);
                if (args != null && args.containsKey(argName)) {
                    // The empty replacement copies the text before the match and drops the
                    // placeholder. The value is appended separately so that $ or \ in it is not
                    // read as a group reference.
                    matcher.appendReplacement(title, "");
                    title.append(args.get(argName).toString());
                } else {
                    // A placeholder with no matching argument, or null args, aborts the whole
                    // update; e.g. label "Emoji {id}" with args lacking id throws.
                    throw new IllegalArgumentException(
                            "Could not find "
                                    + argName
                                    + " in "
                                    + args
                                    + " to fill label "
                                    + label);
                }
            }
            // Copies the text after the last placeholder; for label "Emoji {id}" with id=7 the
            // title becomes "Emoji 7".
            matcher.appendTail(title);
            ((AppBarDrawableListener) this).toolbarHost.getSupportActionBar().setTitle(title);
        }
        Set<Integer> topLevelIds = AppBarNavListener.this.topLevelIds;
        boolean isTopLevelDestination = false;
        NavDestination currentDestination = destination;

        // A destination is top level if it or one of its parents is in the top level set
        do {
            // For example, with top-level set {home}, a destination nested inside a graph whose id
            // is home counts as top level.
            if (topLevelIds.contains(currentDestination.getId())) {
                isTopLevelDestination = true;
                break;
            }
            currentDestination = currentDestination.getParent();
        } while (currentDestination != null);

        // The icon is hidden here, and 0 is passed as a description that a null icon never uses.
        if (drawerLayout == null && isTopLevelDestination) {
            AppBarNavListener.this.setNavigationIcon(null, 0);
        } else {
            boolean animate = false;
            boolean shouldShowDrawerIcon = drawerLayout != null && isTopLevelDestination;
            // Only later calls animate; the first call has no earlier icon state, so progress is
            // set directly.
            if (drawerArrow == null) {
                drawerArrow = new DrawerArrowDrawable(context);
            } else {
                animate = true;
            }

            AppBarNavListener.this.setNavigationIcon(drawerArrow, shouldShowDrawerIcon
                    ? R.string.nav_app_bar_open_drawer_description
                    : R.string.nav_app_bar_navigate_up_description);

            float endValue;
            // For example, moving from a top-level destination with a drawer (0) to a nested one
            // (1) animates from 0 to 1.
            if (shouldShowDrawerIcon) {
                endValue = 0.0F;
            } else {
                endValue = 1.0F;
            }

            if (animate) {
                // Starting from the current progress, which may be mid-animation, lets an
                // interrupted transition reverse without a jump.
                float startValue = drawerArrow.getProgress();

                ValueAnimator animator = indicatorAnimator;
                if (indicatorAnimator != null) {
                    animator.cancel();
                }

                indicatorAnimator = ObjectAnimator.ofFloat(drawerArrow, "progress", startValue, endValue);
                indicatorAnimator.start();
                // Returning here keeps the setProgress below from jumping straight to the end
                // value.
                return;
            }
            drawerArrow.setProgress(endValue);
        }
    }

    /**
     * Shows the given navigation icon with the given content description, or hides it when the icon is null.
     */
    public abstract void setNavigationIcon(Drawable icon, int contentDescription);
}
