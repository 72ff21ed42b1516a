/*
 * Five int arrays holding 5, 7, 10, 12 and 2 ids, each in ascending order. attrsA and attrsE share
 * their first value. The arrays are public, so any caller can read or change their elements.
 */
package styleable;

/**
 * Attribute resource ids of styleables.
 */
public final class StyleableAttrs {
    public static final int[] attrsA = new int[]{16843173, 16843551, 16844359, 2130903088, 2130903601 };
    public static final int[] attrsB = new int[]{2130903501, 2130903502, 2130903503, 2130903504, 2130903505, 2130903506, 2130903507 };
    public static final int[] attrsC = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903499, 2130903508, 2130903509, 2130903510, 2130904163 };
    public static final int[] attrsD = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
    public static final int[] attrsE = new int[]{16843173, 16844052 };
}
