/*
 * Logs uncaught coroutine exceptions at error level through the SLF4J logger named
 * LogbackCoroutine.
 */
package org.nortador.desktopapp

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import org.slf4j.LoggerFactory

/**
 * Passing the CoroutineExceptionHandler key lets coroutines find this element as their handler.
 */
class LoggingCoroutineExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        LoggerFactory.getLogger("LogbackCoroutine").error("", exception)
    }
}
