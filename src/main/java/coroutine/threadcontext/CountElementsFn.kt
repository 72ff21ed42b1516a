/*
 * Fold step for counting thread context elements; any other element leaves the accumulator
 * unchanged.
 */
package coroutine.threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext.Element

internal class CountElementsFn : (Any, Element) -> Any {
    override fun invoke(count: Any, element: Element): Any {
        return if (element is ThreadContextElement<*>) {
            // A non-Int accumulator is the lone element found so far and counts as 1, so three
            // elements fold as 0, element, 2, 3.
            when ((count as? Int) ?: 1) {
                0 -> element
                else -> ((count as? Int) ?: 1) + 1
            }
        } else count
    }
}
