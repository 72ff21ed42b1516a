package analytics

import android.graphics.Matrix
import android.graphics.PointF
import app.emoji.Emoji
import com.caverock.androidsvg.SVG

/**
 * For example, "head@ref#2$" gives tag "head", reference "ref", order "2" and feature "$". Order
 * is a single digit.
 */
val ELEMENT_PATTERN = "^(\\w+)(@(\\w+))?(#(\\d))?(\\$)?\$".toRegex()

fun SVG.Box.centerOf() = PointF(minX + width / 2, minY + height / 2)

/**
 * Returns the first child whose id contains "|center", or the group itself when there is none.
 */
fun SVG.Group.findCenterChild(): SVG.SvgElement {
    val host = this
    return host.children.find {
        (it as SVG.SvgElement).id?.contains("|center") == true
    } as? SVG.SvgElement ?: host
}

fun SVG.Group.getOrder() = parseAttributes()[AttributeKey.order]?.toIntOrNull()

/**
 * valueOf throws when the name is not an EmojiGroup constant.
 */
fun SVG.Group.getReference() = parseAttributes()[AttributeKey.reference]?.let { Emoji.EmojiGroup.valueOf(it) }

fun SVG.Group.parseAttributes(): Map<AttributeKey, String?> {
    val id = this.id
    if (id == null) {
        return mapOf()
    }

    val match = ELEMENT_PATTERN.matchEntire(id) ?: return mapOf()
    return LinkedHashMap<AttributeKey, String?>(4).apply {
        put(AttributeKey.tag, match.groups[1]?.value)
        put(AttributeKey.reference, match.groups[3]?.value)
        put(AttributeKey.order, match.groups[5]?.value)
        put(AttributeKey.feature, match.groups[6]?.value)
    }
}

fun SVG.Group.translate(x: Float, y: Float) {
    // Starts from an identity matrix when there is none. postTranslate applies the shift after any
    // existing transform.
    transform = transform ?: Matrix()
    transform!!.postTranslate(x, y)
}
