/*
 * Reads metadata packed into SVG group ids and adjusts groups for layout. parseAttributes splits
 * an id into a CategoryKind map, which getOrder and groupOf read; getReference picks a group's
 * anchor element, and translate shifts a group in place.
 */
package analytics

import android.graphics.Matrix
import android.graphics.PointF
import app.emoji.Emoji
import com.caverock.androidsvg.SVG

val ELEMENT_PATTERN = "^(\\w+)(@(\\w+))?(#(\\d))?(\\$)?\$".toRegex()

fun centerOf(box: SVG.Box) = PointF(box.minX + box.width / 2, box.minY + box.height / 2)

/**
 * Returns the first child whose id contains "|center", or the group itself when no child does.
 */
fun getReference(group: SVG.Group): SVG.SvgElement {
    val host = group
    return host.children.find {
        (it as SVG.SvgElement).id?.contains("|center") == true
    } as? SVG.SvgElement ?: host
}

fun SVG.Group.getOrder() = parseAttributes()[CategoryKind.order]?.toIntOrNull()

fun groupOf(group: SVG.Group) = group.parseAttributes()[CategoryKind.reference]?.let { Emoji.EmojiGroup.valueOf(it) }

fun SVG.Group.parseAttributes(): Map<CategoryKind, String?> {
    val id = this.id
    if (id == null) {
        return mapOf()
    }

    val match = ELEMENT_PATTERN.matchEntire(id) ?: return mapOf()
    return LinkedHashMap<CategoryKind, String?>(4).apply {
        put(CategoryKind.tag, match.groups[1]?.value)
        put(CategoryKind.reference, match.groups[3]?.value)
        put(CategoryKind.order, match.groups[5]?.value)
        put(CategoryKind.feature, match.groups[6]?.value)
    }
}

fun translate(group: SVG.Group, x: Float, y: Float) {
    // Starts from an identity matrix when there is none. preTranslate applies the shift before any
    // existing transform, in the group's own (unscaled) units.
    group.transform = group.transform ?: Matrix()
    group.transform!!.preTranslate(x, y)
}
