package app.emoji;

import analytics.SvgUtilsKt;
import functions.EmojiSelectionListener;
import lambdas.BaseLambda;
import svg.SvgDocument;

import java.util.List;

/**
 * Adds each node that has an order to nodes and returns true for exactly those nodes; nodes
 * without an order are neither added nor matched.
 */
public final class CollectNodesPredicate extends BaseLambda implements EmojiSelectionListener {
    @Override
    public Object invoke(Object o) {
        SvgDocument.Node node = (SvgDocument.Node)o;
        if (SvgUtilsKt.getOrder(node) != null) {
            nodes.add(node);
        }

        return Boolean.valueOf(SvgUtilsKt.getOrder(node) != null);
    }

    public final List<SvgDocument.Node> nodes;

    public CollectNodesPredicate(List<SvgDocument.Node> nodes) {
        super(1);
        this.nodes = nodes;
    }
}
