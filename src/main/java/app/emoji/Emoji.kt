package app.emoji

import analytics.AppContext
import analytics.CategoryKind
import analytics.parseAttributes
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.caverock.androidsvg.SVG
import kotlin.random.Random
import org.json.JSONObject

/**
 * One emoji, drawn from the asset emojis/<code>.svg. Its parts are the top-level groups whose ids
 * carry an EmojiGroup name as their tag. The code is the hex code points joined by "-"; "+" joins
 * two emojis.
 */
open class Emoji(@JvmField val code: String) : Parcelable, Cloneable {
  @JvmField
  var id: String = code

  /** The key of the rendered image in the caches; read from id, which EmojiCombo reassigns. */
  val hashName: String
    get() = id

  @JvmField
  val text: String = code.split('+', '-').joinToString("") { String(Character.toChars(it.toInt(16))) }

  /** Rendered once, so that AndroidSVG fills the bounding boxes of the parts. */
  val picture: SVG by lazy {
    val svg = SVG.getFromAsset(AppContext.context.assets, "emojis/$code.svg")
    svg.renderToPicture()
    svg
  }

  fun getPart(group: EmojiGroup): SVG.Group? =
    picture.rootElement.children.firstOrNull {
      it is SVG.Group && it.parseAttributes()[CategoryKind.tag] == group.name
    } as SVG.Group?

  open fun getElement(group: EmojiGroup): SVG.Group? = getPart(group)

  fun face() = getElement(EmojiGroup.face)

  fun eyes() = getElement(EmojiGroup.eyes)

  fun eyebrows() = getElement(EmojiGroup.eyebrows)

  fun nose() = getElement(EmojiGroup.nose)

  val mouth: SVG.Group?
    get() = getElement(EmojiGroup.mouth)

  fun hidesEyes() = code in hidingEyes

  fun isTintableExtra() = code in tintableExtras

  fun isTinted() = code in tinted

  open fun buildSvgRoot(): SVG.Svg = picture.rootElement

  /** Draws the document of buildSvgRoot() into a size x size bitmap, fitted inside the padding. */
  @JvmOverloads
  fun renderBitmap(size: Int, padding: Float = 0f): Bitmap {
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    buildSvgRoot().document.renderToCanvas(Canvas(bitmap), RectF(padding, padding, size - padding, size - padding))
    return bitmap
  }

  /** A fresh emoji with its own parsed picture, so its parts can be changed freely. */
  open fun copy(): Emoji = Emoji(code)

  open fun toJson(): JSONObject = JSONObject().put("n", code)

  fun symbol() = text

  fun getUnicode() = text

  fun toEmojis() = text

  fun getStickerFileName() = "$hashName.webp"

  override fun equals(other: Any?) = other is Emoji && other.code == code

  override fun hashCode() = code.hashCode()

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(code)
  }

  override fun describeContents() = 0

  enum class EmojiGroup(@JvmField val key: String) {
    face("f"), eyes("e"), eyebrows("b"), mouth("m"), nose("n"), extra("x");

    companion object {
      fun fromKey(key: String) = values().firstOrNull { it.key == key }

      fun fromName(name: String) = values().firstOrNull { it.name == name }
    }
  }

  companion object {
    @JvmField
    val orderedNames = arrayOf(
      "1f600", "1f642", "1f610", "1f632", "1f60d", "1f60e", "1f62d", "1f31e", "1f621", "1f922", "1f970", "1f61c"
    )
    private val hidingEyes = setOf("1f60e")
    private val tinted = setOf("1f621", "1f922")
    private val tintableExtras = setOf("1f970")

    private val emojis: List<Emoji> by lazy {
      AppContext.context.assets.list("emojis")!!.map { it.removeSuffix(".svg") }
        .sortedWith(NameComparator<Any>()).map { Emoji(it) }
    }

    fun getAll() = emojis

    fun pickRandom(n: Int) = emojis.shuffled().take(n)

    /** A run of count emojis of getAll() from a random start, wrapping around at the end. */
    fun groupAt(count: Int): List<Emoji> {
      val start = Random.nextInt(emojis.size)
      return List(count) { emojis[(start + it) % emojis.size] }
    }

    @JvmField
    val CREATOR: Parcelable.Creator<Emoji> = object : Parcelable.Creator<Emoji> {
      override fun createFromParcel(parcel: Parcel) = Emoji(parcel.readString()!!)

      override fun newArray(size: Int): Array<Emoji?> = arrayOfNulls(size)
    }
  }
}
