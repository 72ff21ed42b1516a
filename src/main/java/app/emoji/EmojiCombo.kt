/*
 * Builds one SVG picture by mixing parts of two emojis, choosing for each part group which emoji
 * supplies it according to a SkinToneSelection. The combined picture is built lazily on the first
 * buildSvgRoot call from private copies of both emojis. It aligns the second emoji's parts
 * vertically to the first, scales both heads to the narrower one, picks and layers the parts, and
 * fits the view box. The init block settles the mixture and derives a hex id from both codes and
 * the mixture, and the same three values drive equality, parcelling and JSON output.
 */
package app.emoji

import analytics.ViewUtils
import analytics.centerOf
import analytics.getReference
import analytics.groupOf
import analytics.translate
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.caverock.androidsvg.SVG
import app.emoji.Emoji.EmojiGroup
import java.security.MessageDigest
import kotlin.math.max
import kotlin.random.Random
import ordering.LayerComparator
import org.json.JSONArray
import org.json.JSONObject

class EmojiCombo(
  @JvmField val emoji1: Emoji,
  @JvmField val emoji2: Emoji,
  var mixture: SkinToneSelection
) : Emoji(emoji1.code + "+" + emoji2.code) {
  /**
   * Layout below moves and scales parts of these copies, not parts read from emoji1 or emoji2
   * directly; each copy is made once, on first access.
   */
  val emoji1Copy: Emoji by lazy { emoji1.copy() }
  val emoji2Copy: Emoji by lazy { emoji2.copy() }
  /**
   * Built once and cached, so every buildSvgRoot call returns the same instance and all the
   * transforms below run only one time.
   */
  private val combinedSvg: SVG.Svg by lazy {
    // The picture values are read and discarded before any part of the copies is queried.
    emoji1Copy.picture
    emoji2Copy.picture
    val first = emoji1Copy
    val second = emoji2Copy

    // Move the parts of the second emoji vertically so that they line up with those of the first one.
    val firstHead = first.face()
    if (firstHead != null) {
      val secondHead = second.face()
      if (secondHead != null) {
        val firstHeadBb = firstHead.boundingBox
        if (firstHeadBb != null) {
          val secondHeadBb = secondHead.boundingBox
          if (secondHeadBb != null) {
            for (group in EmojiGroup.values()) {
              // Face, nose and extra parts are not aligned here; an extra part is moved only
              // inside the eyes and mouth branches, following the detail it belongs to.
              if (group != EmojiGroup.face && group != EmojiGroup.nose && group != EmojiGroup.extra) {
                val secondDetail = second.getPart(group)
                if (secondDetail != null && groupOf(secondDetail) != EmojiGroup.face) {
                  val firstDetail = first.getPart(group)
                  if (firstDetail != null) {
                    val firstCenter = getReference(firstDetail).boundingBox?.let { centerOf(it) }
                    val secondCenter = getReference(secondDetail).boundingBox?.let { centerOf(it) }
                    val firstDetailBb = getReference(firstDetail).boundingBox
                    val secondDetailBb = getReference(secondDetail).boundingBox
                    if (firstCenter != null && secondCenter != null &&
                      firstDetailBb != null && secondDetailBb != null) {
                      // Offset is the first detail's distance from its head center, rescaled to
                      // the second head, minus the second detail's own distance. Example: head
                      // widths 100 and 50, first eyes 20 above center (scaled to -10), second eyes
                      // 4 above (-4), so y offset is -6 and the second eyes move up 6.
                      var offset = ViewUtils.subtractPoints(
                        ViewUtils.scalePoint(ViewUtils.subtractPoints(firstCenter, centerOf(firstHeadBb)), secondHeadBb.width / firstHeadBb.width),
                        ViewUtils.subtractPoints(secondCenter, centerOf(secondHeadBb)))
                      // Only the vertical component is applied; offset.x is computed but never
                      // used.
                      translate(secondDetail, 0f, offset.y)
                      if (group == EmojiGroup.eyes) {
                        val secondEyebrows = second.getPart(EmojiGroup.eyebrows)
                        // Second emoji's eyebrows follow its eyes only when the first emoji has no
                        // eyebrows of its own.
                        if (secondEyebrows != null && first.getPart(EmojiGroup.eyebrows) == null) {
                          translate(secondEyebrows, 0f, offset.y)
                        }
                        // When eyes and eyebrows come from different emojis, the eyebrows shift by
                        // half the eye height difference. Example: eye heights 30 and 20 move the
                        // first emoji's eyebrows 5 down.
                        if (mixture.getSkinTones(EmojiGroup.eyes)?.contains(SkinToneSelection.SkinTone.emoji2) == true &&
                          mixture.getSkinTones(EmojiGroup.eyebrows)?.contains(SkinToneSelection.SkinTone.emoji1) == true) {
                          first.getPart(EmojiGroup.eyebrows)?.let {
                            translate(it, 0f, (firstDetailBb.height - secondDetailBb.height) / 2)
                          }
                        }
                        if (mixture.getSkinTones(EmojiGroup.eyes)?.contains(SkinToneSelection.SkinTone.emoji1) == true &&
                          mixture.getSkinTones(EmojiGroup.eyebrows)?.contains(SkinToneSelection.SkinTone.emoji2) == true) {
                          second.getPart(EmojiGroup.eyebrows)?.let {
                            translate(it, 0f, -(firstDetailBb.height - secondDetailBb.height) / 2)
                          }
                        }
                        // This clamp changes offset only after the eyes and eyebrows already
                        // moved, so it affects just the extra part translated below.
                        if ("1f62d" == second.code) {
                          offset = PointF(offset.x, max(offset.y, 0f))
                        }
                        val secondExtra = second.getPart(EmojiGroup.extra)
                        if (secondExtra != null && groupOf(secondExtra) == EmojiGroup.eyes) {
                          translate(secondExtra, 0f, offset.y)
                        }
                      }
                      if (group == EmojiGroup.mouth) {
                        val secondExtra = second.getPart(EmojiGroup.extra)
                        if (secondExtra != null && groupOf(secondExtra) == EmojiGroup.mouth) {
                          translate(secondExtra, 0f, offset.y)
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    // Scale each emoji so that its head gets the size of the smallest head.
    val emojis = listOf(emoji1Copy, emoji2Copy)
    var smallestHead: SVG.Group? = null
    // Keeps the first head found unless a strictly narrower one follows, so with equal widths the
    // first emoji's head wins.
    for (emojiCopy in emojis) {
      val head = emojiCopy.face()
      val headBb = head?.boundingBox
      if (head != null && headBb != null) {
        val currentBb = smallestHead?.boundingBox
        if (smallestHead != null && currentBb != null && !(headBb.width < currentBb.width)) {
          continue
        }
        smallestHead = head
      }
    }
    val smallestHeadBb = smallestHead?.boundingBox
    if (smallestHead != null && smallestHeadBb != null) {
      for (emojiCopy in emojis) {
        val head = emojiCopy.face()
        val headBb = head?.boundingBox
        if (head != null && headBb != null) {
          // Example: smallest width 80 and this head 100 give ratio 0.8 and inverse 1.25.
          val scaleRatio: Float = smallestHeadBb.width / headBb.width
          val inverseRatio = 1 / scaleRatio
          val headTranslation =
            ViewUtils.scalePoint(ViewUtils.subtractPoints(centerOf(smallestHeadBb), centerOf(headBb)), inverseRatio)
          val targetHead = emojiCopy.getPart(EmojiGroup.face)
          val targetHeadBb = targetHead?.boundingBox
          if (targetHead != null && targetHeadBb != null) {
            for (group in EmojiGroup.values()) {
              if (group != EmojiGroup.face) {
                val detail = emojiCopy.getPart(group)
                val detailBb = detail?.boundingBox
                if (detail != null && detailBb != null) {
                  val centerDelta =
                    ViewUtils.subtractPoints(centerOf(detailBb), centerOf(targetHeadBb))
                  // Works out to centerDelta times (ratio - 1) / ratio; with ratio 0.8 a detail 40
                  // right of the head center gets -10, pulling it toward the head as it shrinks.
                  val distanceToCenter = ViewUtils.scalePoint(
                    ViewUtils.subtractPoints(ViewUtils.scalePoint(centerDelta, scaleRatio), centerDelta),
                    inverseRatio)
                  val delta = PointF(headTranslation.x + distanceToCenter.x, headTranslation.y + distanceToCenter.y)
                  val x = centerOf(detailBb).x
                  val y = centerOf(detailBb).y
                  val matrix = detail.transform ?: Matrix()
                  // Scales each detail about its own center, then translates it by the head move
                  // plus its pull toward the head.
                  matrix.postScale(scaleRatio, scaleRatio, x, y)
                  detail.transform = matrix
                  translate(detail, delta.x, delta.y)
                }
              }
            }
            val x = centerOf(targetHeadBb).x
            val y = centerOf(targetHeadBb).y
            val matrix = targetHead.transform ?: Matrix()
            matrix.postScale(scaleRatio, scaleRatio, x, y)
            targetHead.transform = matrix
            translate(targetHead, headTranslation.x, headTranslation.y)
          }
        }
      }
    }

    // Missing parts become empty groups, so the list always starts with five entries in face,
    // eyes, eyebrows, mouth, nose order.
    val filledDetails = arrayListOf<SVG.Group?>(
      face() ?: SVG.Group(),
      eyes() ?: SVG.Group(),
      eyebrows() ?: SVG.Group(),
      mouth ?: SVG.Group(),
      nose() ?: SVG.Group()
    )
    val startColor = Color.rgb(255, 83, 109)
    var hideEyes = false
    // Throws if the mixture has no entry for the extra group; each tone listed adds that emoji's
    // extra part.
    for (skinTone in mixture.getSkinTones(EmojiGroup.extra)!!) {
      when (skinTone) {
        SkinToneSelection.SkinTone.emoji1 -> {
          val extra1 = emoji1Copy.getPart(EmojiGroup.extra) ?: SVG.Group()
          // Putting the extra part first makes it paint before, so under, every other part;
          // otherwise it paints after the five base parts.
          if ("1f31e" == emoji1Copy.code) {
            filledDetails.add(0, extra1)
          } else {
            filledDetails.add(extra1)
          }
          if (emoji1Copy.hidesEyes()) {
            hideEyes = true
          }
          // Extra part gets the fixed fill only when the face comes from the other emoji and that
          // emoji is tinted.
          if (emoji1Copy.isTintableExtra()) {
            val faceTones = mixture.getSkinTones(EmojiGroup.face)
            if (faceTones?.contains(SkinToneSelection.SkinTone.emoji2) == true && emoji2Copy.isTinted()) {
              extra1.style?.fill = SVG.Colour(startColor)
            }
          }
        }
        SkinToneSelection.SkinTone.emoji2 -> {
          val extra2 = emoji2Copy.getPart(EmojiGroup.extra) ?: SVG.Group()
          if ("1f31e" == emoji2Copy.code) {
            filledDetails.add(0, extra2)
          } else {
            filledDetails.add(extra2)
          }
          if (emoji2Copy.hidesEyes()) {
            hideEyes = true
          }
          if (emoji2Copy.isTintableExtra()) {
            val faceTones = mixture.getSkinTones(EmojiGroup.face)
            if (faceTones?.contains(SkinToneSelection.SkinTone.emoji1) == true && emoji1Copy.isTinted()) {
              extra2.style?.fill = SVG.Colour(startColor)
            }
          }
        }
        else -> {}
      }
    }
    if (hideEyes) {
      filledDetails.remove(eyes())
      filledDetails.remove(eyebrows())
    }
    val noseSkinTones: Set<SkinToneSelection.SkinTone>? = mixture.getSkinTones(EmojiGroup.nose)
    // Nose part is dropped whenever the nose tones include the second emoji.
    if (noseSkinTones?.contains(SkinToneSelection.SkinTone.emoji2) == true) {
      filledDetails.remove(nose())
    }
    val zIndexedDetails = ArrayList<SVG.Group?>()
    // Details matched by CollectNodesPredicate leave filledDetails; zIndexedDetails is then sorted
    // by LayerComparator, filtered by ZeroNodeCollector against filledDetails, and appended, so
    // those details paint after everything else.
    filledDetails.removeAll(CollectNodesPredicate(zIndexedDetails) as (SVG.Group?) -> Boolean)
    zIndexedDetails.sortWith(LayerComparator)
    zIndexedDetails.removeAll(ZeroNodeCollector(filledDetails) as (SVG.Group?) -> Boolean)
    filledDetails.addAll(zIndexedDetails)
    // Takes the first copy's root element and replaces all its children with the chosen details.
    val resultSvg = emoji1Copy.buildSvgRoot()
    resultSvg.children.clear()
    for (detail in filledDetails) {
      resultSvg.children.add(detail)
    }
    // Fit the view box around all (transformed) children.
    val bounds = RectF()
    for (child in resultSvg.children) {
      val childBb = (child as SVG.SvgElement).boundingBox ?: continue
      val transform = when (child) {
        is SVG.Group -> child.transform
        is SVG.GraphicsElement -> child.transform
        else -> null
      }
      val childRect = RectF(childBb.minX, childBb.minY, childBb.maxX(), childBb.maxY())
      // Maps the box through the child's transform, giving the axis-aligned bounds of the moved or
      // scaled box.
      transform?.mapRect(childRect)
      bounds.union(childRect)
    }
    val resultBb = SVG.Box.fromLimits(bounds.left, bounds.top, bounds.right, bounds.bottom)
    resultSvg.boundingBox = resultBb
    resultSvg.document.setDocumentViewBox(resultBb.minX, resultBb.minY, resultBb.width, resultBb.height)
    resultSvg
  }

  init {
    // An empty mixture is resolved from the two emojis before the id is derived, so the id
    // reflects the resolved tones.
    if (mixture.tones.isEmpty()) {
      mixture = mixture.resolve(emoji1, emoji2)
    }
    val bytes = listOf(emoji1.code, emoji2.code, mixture.describe())
      .joinToString("|")
      .toByteArray(Charsets.UTF_8)
    val digest = MessageDigest.getInstance("MD5").digest(bytes)
    // Two lowercase hex digits per MD5 byte give a 32-character id; equal codes and equal mixture
    // descriptions give equal ids.
    id = digest.joinToString("") { String.format("%02x", it) }
  }

  /**
   * Returns a new combo that keeps or reverses the emoji order at random with equal chance,
   * re-resolving the mixture for that order.
   */
  fun swapped(): EmojiCombo {
    val emoji1: Emoji
    val emoji2: Emoji
    if (Random.nextBoolean()) {
      emoji1 = this.emoji1
      emoji2 = this.emoji2
    } else {
      emoji1 = this.emoji2
      emoji2 = this.emoji1
    }
    return EmojiCombo(emoji1, emoji2, mixture.resolve(emoji1, emoji2))
  }

  /**
   * New combo with the same emojis and a cloned mixture; its lazy copies and picture are rebuilt
   * from scratch.
   */
  override fun copy(): Emoji {
    return EmojiCombo(emoji1, emoji2, mixture.clone())
  }

  public override fun clone(): Any {
    return EmojiCombo(emoji1, emoji2, mixture.clone())
  }

  /**
   * Compares only the two emojis and the mixture; state held in the base class is not compared.
   */
  override fun equals(other: Any?): Boolean {
    if (other !is EmojiCombo) {
      return false
    }
    return emoji1 == other.emoji1 &&
        emoji2 == other.emoji2 &&
        mixture == other.mixture
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    result = 31 * result + emoji1.hashCode()
    result = 31 * result + emoji2.hashCode()
    result = 31 * result + mixture.hashCode()
    return result
  }

  override fun buildSvgRoot(): SVG.Svg {
    return combinedSvg
  }

  override fun toString(): String {
    return (EmojiCombo::class.java.name + ": " + describeEmojis() +
        code + " [" + mixture.describe() + "]")
  }

  /**
   * No tones for the group gives null. A single tone returns that emoji's part directly, even if
   * null. Several tones wrap the non-null parts in a new group, e.g. eyes from both where only the
   * second has eyes gives a group of one; none found gives null.
   */
  override fun getElement(group: EmojiGroup): SVG.Group? {
    val tones = mixture.getSkinTones(group) ?: return null
    var preselectedExistingElements = mutableListOf<SVG.Group>()
    for (skinTone in tones) {
      val emoji: Emoji =
        if (skinTone === SkinToneSelection.SkinTone.emoji1) emoji1Copy else emoji2Copy
      val detail = emoji.getPart(group)
      if (tones.size == 1) {
        return detail
      }
      if (detail != null) {
        preselectedExistingElements.add(detail)
      }
    }
    if (preselectedExistingElements.isEmpty()) {
      return null
    }
    val root = SVG.Group()
    for (detail in preselectedExistingElements) {
      root.children.add(detail)
    }
    return root
  }

  /**
   * Write order of emoji1, emoji2 and mixture must match the read order in createFromParcel.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(emoji1, flags)
    dest.writeParcelable(emoji2, flags)
    dest.writeParcelable(mixture, flags)
  }

  override fun toJson(): JSONObject {
    val json = JSONObject()
    json.put("e1", emoji1.toJson())
    json.put("e2", emoji2.toJson())

    val jsonSkinTones = JSONObject()
    for (entry in mixture.tones.entries) {
      val skinCodes = entry.value.map { it.value }
      // EmojiGroup.valueOf throws if a tones key is not an enum constant name; the JSON key is
      // that group's key, and the value is an array of tone values.
      jsonSkinTones.put(EmojiGroup.valueOf(entry.key).key, JSONArray(skinCodes))
    }
    json.put("m", jsonSkinTones)

    return json
  }

  fun describeEmojis(): String {
    return emoji1.symbol() + " + " + emoji2.symbol() + " = "
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<EmojiCombo> = object : Parcelable.Creator<EmojiCombo> {
      override fun createFromParcel(parcel: Parcel): EmojiCombo {
        val emoji1 = parcel.readParcelable<Emoji>(
            Emoji::class.java
            .classLoader)
        val emoji2 = parcel.readParcelable<Emoji>(Emoji::class.java.classLoader)
        val mixture = parcel.readParcelable<SkinToneSelection>(SkinToneSelection::class.java.classLoader)
        // Throws if any of the three values reads back as null.
        return EmojiCombo(emoji1!!, emoji2!!, mixture!!)
      }

      override fun newArray(size: Int): Array<EmojiCombo?> {
        return arrayOfNulls(size)
      }
    }
  }
}
