package org.nortador.desktopapp

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.nortador.desktopapp.coresdk.rcu.KeyEvent

/**
 * Maps a flow of RCU [KeyEvent]s to agent key events.
 */
class KeyEventMappingFlow(private val flow: Flow<KeyEvent>) : Flow<org.nortador.agent.KeyEvent> {
    override suspend fun collect(collector: FlowCollector<org.nortador.agent.KeyEvent>) {
        // Each collect collects the source again and maps events one at a time, in order, without
        // buffering.
        flow.collect(KeyEventMappingCollector(collector))
    }
}
