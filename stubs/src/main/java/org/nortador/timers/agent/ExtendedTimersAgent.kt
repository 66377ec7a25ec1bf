// Stand-in for the maker's timers library: the timers agent keeps what it is built with.
package org.nortador.timers.agent

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import org.nortador.timers.domain.AlertSystem
import org.nortador.timers.domain.ExtendedTimersBL
import org.nortador.timers.domain.ResourcesProvider

class ExtendedTimersAgent(
    extendedTimersBL: ExtendedTimersBL,
    alertSystem: AlertSystem,
    val json: Json,
    scope: CoroutineScope,
    resourcesProvider: ResourcesProvider,
    val handledKeys: List<String>,
    val agentName: String,
    val agentVersion: String,
)
