/*
 * Turns a Number into the decimal text of its int value, dropping any fraction; describe uses it
 * to format tone values.
 */
package app.emoji;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IntStringMapper
extends Lambda
implements Function1 {
    public static final IntStringMapper INSTANCE = new IntStringMapper();

    public IntStringMapper() {
        super(1);
    }

    public Object invoke(Object object) {
        return String.valueOf(((Number)object).intValue());
    }
}
