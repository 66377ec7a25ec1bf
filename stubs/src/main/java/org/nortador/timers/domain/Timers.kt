// Stand-in for the maker's timers library: the timers' business logic and what it is built from.
package org.nortador.timers.domain

import kotlinx.coroutines.CoroutineScope

interface ResourcesProvider

interface SoundEffectPlayer

interface AlertSystem

class TickerFactory(scope: CoroutineScope)

class ExtendedTimersBL(
    tickerFactory: TickerFactory,
    resourcesProvider: ResourcesProvider,
    soundEffectPlayer: SoundEffectPlayer,
    scope: CoroutineScope,
)
