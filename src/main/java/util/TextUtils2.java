/*
 * Two static helpers: interleave merges two strings character by character, and startCoroutine
 * starts a suspending function with a receiver as a cancellable coroutine and passes any start
 * failure to the completion.
 */
package util;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class TextUtils2 {
	public static String interleave(final String first, final String second) {
		// Holds the length difference, so first must be the same length as second or one longer.
		// For example, "abc" and "xy" give 1 and produce "axbyc", while "ab" and "xyz" give -1 and
		// throw.
		final var totalSize = first.length() - second.length();
		if (totalSize < 0 || totalSize > 1)
			throw new IllegalArgumentException("Invalid input received");

		final var charSequence = new StringBuilder(first.length() + second.length());
		for (var i = 0; i < first.length(); i++) {
			charSequence.append(first.charAt(i));
			// When first is one longer, its last character has no partner and is appended alone.
			if (second.length() > i)
				charSequence.append(second.charAt(i));
		}
		return charSequence.toString();
	}

	public static <R, T> void startCoroutine(final Function2<? super R, ? super Continuation<? super T>, ? extends Object> $this$startCoroutineCancellable,
	                                         final R
			                                         receiver,
	                                         final Continuation<? super T> completion) {
		try {
			// Creates the coroutine without interception, wraps it with the context's dispatcher,
			// and resumes it with Unit in cancellable mode.
			DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted($this$startCoroutineCancellable, receiver, completion)), Unit.INSTANCE, null);
		} catch (final Throwable e) {
			// Anything thrown while starting reaches completion as a failure result instead of the
			// caller.
			completion.resumeWith(ResultKt.createFailure(e));
		}

	}
}
