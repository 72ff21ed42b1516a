package coroutine.threadcontext

import kotlin.coroutines.CoroutineContext

/**
 * The values that a context's ThreadContextElements had on the thread before an update, one slot
 * per element in fold order; index is the next slot to write or read.
 */
internal class ThreadState(@JvmField val context: CoroutineContext, elementCount: Int) {
    @JvmField
    val values = arrayOfNulls<Any>(elementCount)

    @JvmField
    var index = 0
}
