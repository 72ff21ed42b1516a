/*
 * Fold step that gives each thread context element its saved value, in the order saving stored
 * them; restoreThreadContext resets index to 0 before folding.
 */
package coroutine.threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext.Element

internal class RestoreStateFn : (ThreadState, Element) -> ThreadState {
    override fun invoke(state: ThreadState, element: Element): ThreadState {
        if (element is ThreadContextElement<*>) {
            (element as ThreadContextElement<Any?>).restoreThreadContext(state.context, state.values[state.index++])
        }
        return state
    }
}
