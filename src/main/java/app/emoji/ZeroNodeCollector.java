/*
 * A Kotlin function over SVG groups that inserts each group whose order is 0 into the shared list
 * and returns whether it did.
 */
package app.emoji;

import analytics.SvgUtilsKt;
import com.caverock.androidsvg.SVG;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class ZeroNodeCollector extends Lambda implements Function1 {
    @Override
    public Object invoke(Object o) {
        SVG.Group node = (SVG.Group)o;
        Integer order = SvgUtilsKt.getOrder(node);
        // nodes of order 0 are inserted at index 1
        if (order != null && order.intValue() == 0) {
            // add at index 1 needs the list to hold at least one element already, or it throws
            // IndexOutOfBoundsException. Each later order-0 group lands ahead of earlier ones.
            nodes.add(1, node);
        }

        Integer order2 = SvgUtilsKt.getOrder(node);
        return Boolean.valueOf(order2 != null && order2.intValue() == 0);
    }

    public final List<SVG.Group> nodes;

    public ZeroNodeCollector(List<SVG.Group> nodes) {
        super(1);
        this.nodes = nodes;
    }
}
