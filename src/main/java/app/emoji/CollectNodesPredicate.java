/*
 * A one-argument Kotlin function over SVG groups. It appends each group that has an order to the
 * shared list and returns whether it did.
 */
package app.emoji;

import analytics.SvgUtilsKt;
import com.caverock.androidsvg.SVG;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class CollectNodesPredicate extends Lambda implements Function1 {
    @Override
    public Object invoke(Object o) {
        SVG.Group node = (SVG.Group)o;
        if (SvgUtilsKt.getOrder(node) != null) {
            nodes.add(node);
        }

        // getOrder is evaluated a second time, so the returned flag matches whether the node was
        // added.
        return Boolean.valueOf(SvgUtilsKt.getOrder(node) != null);
    }

    public final List<SVG.Group> nodes;

    public CollectNodesPredicate(List<SVG.Group> nodes) {
        super(1);
        this.nodes = nodes;
    }
}
