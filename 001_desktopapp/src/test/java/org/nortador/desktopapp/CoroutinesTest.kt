/*
 * Tests the coroutine and Koin helpers of the desktop app. Key events emitted by the RCU button
 * provider must reach the key event processor's propagator as agent key events, in the same order.
 * A failing coroutine in logbackCoroutineScope must be logged under "LogbackCoroutine". Lookup
 * objects must resolve from a Koin scope at each invoke, not when built. getKoinInstance and
 * getQualifiedKoinInstance must resolve from the global Koin. Tests that start the global Koin
 * stop it in finally so the next start is not refused.
 */
package org.nortador.desktopapp

import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.read.ListAppender
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.koin.core.context.startKoin
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.koin.core.error.NoDefinitionFoundException
import org.nortador.desktopapp.coresdk.rcu.KeyCode
import org.nortador.desktopapp.coresdk.rcu.KeyEvent
import org.nortador.desktopapp.coresdk.rcu.KeyEventProcessor
import org.nortador.desktopapp.coresdk.rcu.RcuButtonProviderImpl
import org.nortador.desktopapp.http.RefreshTokenProvider
import org.slf4j.LoggerFactory

@OptIn(KoinInternalApi::class)
class CoroutinesTest {
    @Test
    fun `RCU key events reach the propagator as agent key events, in order`() {
        val koin = startApp("region" to "eu", "productType" to "SOLO")
        try {
            val received = mutableListOf<org.nortador.agent.KeyEvent>()
            runBlocking {
                // UNDISPATCHED runs the collector at once, up to its first suspension, so it is
                // already subscribed when the two events below are emitted. With the default start
                // it would only begin after the emits, and those events could be missed.
                val collecting = launch(start = CoroutineStart.UNDISPATCHED) {
                    // take(2) ends the collection after exactly the two emitted events; without it
                    // the join below would wait forever.
                    koin.get<KeyEventProcessor>().keyEventPropagator.take(2).toList(received)
                }
                koin.get<RcuButtonProviderImpl>().keyEvents.run {
                    emit(KeyEvent(KeyCode.OK, KeyEvent.Action.DOWN))
                    emit(KeyEvent(KeyCode.BACK, KeyEvent.Action.UP))
                }
                collecting.join()
            }
            assertEquals(listOf(org.nortador.agent.KeyEvent("OK", "DOWN"), org.nortador.agent.KeyEvent("BACK", "UP")), received)
        } finally {
            stopKoin()
        }
        // The unchecked cast lets a flow of strings pass as key events. Collecting it must then
        // throw ClassCastException once the string "OK" is handled as a KeyEvent.
        @Suppress("UNCHECKED_CAST")
        val notRcuEvents = KeyEventMappingFlow(flowOf("OK") as Flow<KeyEvent>)
        assertThrows<ClassCastException> { runBlocking { notRcuEvents.collect {} } }
    }

    @Test
    fun `a failure in the logback scope is logged under LogbackCoroutine`() {
        val appender = ListAppender<ILoggingEvent>().apply { start() }
        (LoggerFactory.getLogger("LogbackCoroutine") as Logger).addAppender(appender)
        val failure = IllegalStateException("layout failed")
        // join waits until the failing job has completed, so the logging has happened before the
        // assertion reads the single event.
        runBlocking { logbackCoroutineScope.launch { throw failure }.join() }
        assertSame(failure, (appender.list.single().throwableProxy as ch.qos.logback.classic.spi.ThrowableProxy).throwable)
    }

    @Test
    fun `a lookup resolves on each invoke and fails only then`() {
        // A factory builds a new object on each resolution, which is what lets the next assertion
        // tell repeated lookups apart.
        val koin = koinApplication { modules(module { factory<RefreshTokenProvider> { object : RefreshTokenProvider {} } }) }.koin
        val lookup = RefreshTokenProviderLookup(koin.scopeRegistry.rootScope, null, null)
        // Two invokes give a set of size 2, so each invoke resolves anew instead of keeping the
        // first instance.
        assertEquals(2, setOf(lookup(), lookup()).size)
        // This module defines no ClientCore, yet building the lookup succeeds. Only calling it
        // must throw NoDefinitionFoundException.
        val missing = ClientCoreLookup(koin.scopeRegistry.rootScope, null, null)
        assertThrows<NoDefinitionFoundException> { missing() }
    }

    @Test
    fun `Koin instances resolve with a parameter or a qualifier`() {
        // The factory turns its Int parameter into a string, e.g. 5 gives "n5". The single is
        // registered only under the qualifier "db".
        startKoin { modules(module { factory { (n: Int) -> "n$n" }; single(named("db")) { 42 } }) }
        try {
            assertEquals("n5", getKoinInstance<String>(5))
            assertEquals(42, getQualifiedKoinInstance<Int>(named("db")))
        } finally {
            stopKoin()
        }
    }
}
