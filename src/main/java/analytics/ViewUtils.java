/*
 * Static helpers for views, points and animators; the point helpers return new PointF objects and
 * leave their inputs unchanged.
 */
package analytics;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;

import kotlin.jvm.internal.Intrinsics;

public final class ViewUtils {
    /**
     * Returns null when there is no parent or the parent is not a View.
     */
    public static final View getParentView(View view) {
        ViewParent parent = view.getParent();
        View parentView;
        if (parent instanceof View) {
            parentView = (View) parent;
        } else {
            parentView = null;
        }

        return parentView;
    }

    /**
     * Multiplies both coordinates, e.g. (2, 3) scaled by 1.5 gives (3, 4.5).
     */
    public static final PointF scalePoint(PointF point, float scale) {
        return new PointF(point.x * scale, point.y * scale);
    }

    /**
     * Subtracts component by component, e.g. (5, 2) minus (1, 4) gives (4, -2).
     */
    public static final PointF subtractPoints(PointF lhs, PointF other) {
        return new PointF(lhs.x - other.x, lhs.y - other.y);
    }

    /**
     * A higher tension overshoots the target further before settling; the animator is returned so
     * calls can be chained.
     */
    public static final ViewPropertyAnimator setOvershoot(ViewPropertyAnimator animator, float tension) {
        Intrinsics.checkNotNullParameter(animator, "<this>");
        ViewPropertyAnimator result = animator.setInterpolator(new OvershootInterpolator(tension));
        Intrinsics.checkNotNullExpressionValue(result, "setInterpolator(OvershootInterpolator(tension))");
        return result;
    }

}
