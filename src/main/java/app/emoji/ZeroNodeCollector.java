package app.emoji;

import analytics.SvgUtilsKt;
import functions.EmojiSelectionListener;
import lambdas.BaseLambda;
import svg.SvgDocument;

import java.util.List;

/**
 * Matches only nodes of order 0. nodes must already hold at least one element, or add(1, node)
 * throws IndexOutOfBoundsException. Each later match lands before the earlier ones.
 */
public final class ZeroNodeCollector extends BaseLambda implements EmojiSelectionListener {
    @Override
    public Object invoke(Object o) {
        SvgDocument.Node node = (SvgDocument.Node)o;
        Integer order = SvgUtilsKt.getOrder(node);
        // nodes of order 0 are inserted at index 1
        if (order != null && order.intValue() == 0) {
            nodes.add(1, node);
        }

        Integer order2 = SvgUtilsKt.getOrder(node);
        return Boolean.valueOf(order2 != null && order2.intValue() == 0);
    }

    public final List<SvgDocument.Node> nodes;

    public ZeroNodeCollector(List<SvgDocument.Node> nodes) {
        super(1);
        this.nodes = nodes;
    }
}
