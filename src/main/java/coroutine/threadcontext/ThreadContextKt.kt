/*
 * updateThreadContext and restoreThreadContext bracket work done under a context, and restore must
 * receive the token that update returned. The token depends on the element count: ZERO for none,
 * the single element's own returned value for one, or a ThreadState that saveFn fills and
 * restoreFn replays for several.
 */
package coroutine.threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import symbol.Symbol

@JvmField
internal val ZERO = Symbol("ZERO")

@JvmField
internal val countFn: (Any, Element) -> Any =  CountElementsFn()
@JvmField
internal val findFn: (ThreadContextElement<*>?, Element) -> ThreadContextElement<*>? = FindElementFn()
@JvmField
internal val saveFn: (ThreadState, Element) -> ThreadState = SaveStateFn()
@JvmField
internal val restoreFn: (ThreadState, Element) -> ThreadState = RestoreStateFn()

internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    if(oldState === ZERO)
        return
    when (oldState) {
        is ThreadState -> {
            // saveFn left index at the element count, so restoring starts again from the first
            // slot.
            oldState.index = 0
            context.fold(oldState, restoreFn)
        }
        else -> {
            // Only a single element yields a plain token, so findFn finds exactly that one.
            val element = context.fold(null, findFn) as ThreadContextElement<Any?>
            element.restoreThreadContext(context, oldState)
        }
    }
}

// 0 when there is no element, the element itself when there is one, else their count
internal fun countElements(context: CoroutineContext): Any =
    context.fold(0, countFn)

/**
 * A non-null oldState is taken as a count already computed by countElements.
 */
internal fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? =
    when (val state = oldState ?: countElements(context)) {
        0 -> ZERO
        is Int -> context.fold(ThreadState(context, state), saveFn)
        else -> (state as ThreadContextElement<Any?>).updateThreadContext(context)
    }
