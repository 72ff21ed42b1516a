/*
 * Fold step that returns the first thread context element met, keeps it once found, and gives null
 * when the context has none.
 */
package coroutine.threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext.Element

internal class FindElementFn : (ThreadContextElement<*>?, Element) -> ThreadContextElement<*>? {
    override fun invoke(found: ThreadContextElement<*>?, element: Element): ThreadContextElement<*>? {
        return found ?: when(element) {
            is ThreadContextElement<*> -> element
            else -> null
        }
    }
}
