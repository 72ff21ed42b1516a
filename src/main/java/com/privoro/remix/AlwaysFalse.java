/*
 * A shared Kotlin function object that takes no arguments and always returns Boolean.FALSE.
 * MainActivity passes it to TopLevelFilter.
 */
package com.privoro.remix;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class AlwaysFalse extends Lambda implements Function0 {

	public static final AlwaysFalse INSTANCE = new AlwaysFalse();

	public AlwaysFalse() {
		super(0);
	}

	@Override
	public Object invoke() {
		return Boolean.FALSE;
	}
	
}
