/*
 * Formats stack frames of the current thread for logging.
 */
package com.ixriza.im

/** Debug help: where a call came from. */
object DebugUtil {
    /** The caller's stack, depth frames deep, as "tag: a <- b <- c". */
    fun stackTrace(tag: Any, depth: Int): String {
        // drop(1) skips this method's own frame, so the first entry is its caller; take keeps at
        // most depth frames.
        val frames = Throwable().stackTrace.drop(1).take(depth)
        return "$tag: " + frames.joinToString(" <- ") { "${it.className.substringAfterLast('.')}.${it.methodName}:${it.lineNumber}" }
    }
}
