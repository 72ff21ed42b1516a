/*
 * Fold step that calls updateThreadContext on each thread context element and stores the returned
 * old value in the next slot of values, advancing index.
 */
package coroutine.threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext.Element

internal class SaveStateFn : (ThreadState, Element) -> ThreadState {
    override fun invoke(state: ThreadState, element: Element): ThreadState {
        if (element is ThreadContextElement<*>) {
            val v = (element as ThreadContextElement<Any>).updateThreadContext(state.context)
            state.values[state.index++] = v
        }
        return state
    }
}
