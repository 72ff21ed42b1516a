package app.emoji;

import i5.l_2;
import j5.i_2;

/**
 * Turns a tone's int value into decimal text for describe.
 */
public final class IntStringMapper
extends i_2
implements l_2 {
    public static final IntStringMapper INSTANCE = new IntStringMapper();

    public IntStringMapper() {
        super(1);
    }

    public Object v(Object object) {
        return String.valueOf(((Number)object).intValue());
    }
}
