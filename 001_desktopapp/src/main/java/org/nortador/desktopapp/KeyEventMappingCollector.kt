package org.nortador.desktopapp

import kotlinx.coroutines.flow.FlowCollector
import org.nortador.agent.toKeyEvent
import org.nortador.desktopapp.coresdk.rcu.KeyEvent
import org.nortador.desktopapp.coresdk.rcu.toCoreModelKeyEvent

/**
 * Converts each RCU [KeyEvent] to an agent key event and emits it downstream.
 */
class KeyEventMappingCollector<T>(private val downstream: FlowCollector<org.nortador.agent.KeyEvent>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not an RCU KeyEvent throws ClassCastException here, which propagates out
        // of collect.
        val keyEvent = value as KeyEvent
        downstream.emit(keyEvent.toCoreModelKeyEvent().toKeyEvent())
    }
}
