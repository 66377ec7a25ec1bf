/*
 * Implements the remote key path. Mappers turn native key strokes into key codes, and
 * NativeHookButtonProvider and the key event processor share one RcuButtonProviderImpl dispatcher.
 * KeyEventProcessorImpl turns that dispatcher's events into its keyEventPropagator flow.
 */
package org.nortador.desktopapp.coresdk.rcu.impl

import org.nortador.desktopapp.KeyEventMappingFlow
import org.nortador.desktopapp.config.remote.RemoteConfig
import org.nortador.desktopapp.coresdk.agent.AgentRepository
import org.nortador.desktopapp.coresdk.agent.DesktopAppAgent
import org.nortador.desktopapp.coresdk.peer.PeerIdProvider
import org.nortador.desktopapp.coresdk.rcu.KeyEventProcessor
import org.nortador.desktopapp.coresdk.rcu.KeyStrokeToKeyCodeMapper
import org.nortador.desktopapp.coresdk.rcu.NativeButtonProvider
import org.nortador.desktopapp.coresdk.rcu.RcuButtonProviderImpl
import org.nortador.desktopapp.storage.DeviceDataDao

class SoloNativeHookKeyMapper : KeyStrokeToKeyCodeMapper

class NemoNativeHookKeyMapper : KeyStrokeToKeyCodeMapper

class ResetHelper

class NativeHookButtonProvider(
    keyStrokeToKeyCodeMapper: KeyStrokeToKeyCodeMapper,
    keyEventDispatcher: RcuButtonProviderImpl,
    resetHelper: ResetHelper,
) : NativeButtonProvider

class LongPressService

/** Handles the key codes of the remote. */
interface KeyCodesHandler

class KeyCodesHandlerCache(handlers: List<KeyCodesHandler>, remoteConfig: RemoteConfig)

/**
 * Two parameters share the DesktopAppAgent type, so callers must pass the user gestures agent
 * first and the feedback agent second.
 */
class KeyEventProcessorImpl(
    buttonProvider: RcuButtonProviderImpl,
    keyCodesHandlerCache: KeyCodesHandlerCache,
    agentRepository: AgentRepository,
    userGesturesAgent: DesktopAppAgent,
    feedbackAgent: DesktopAppAgent,
    peerIdProvider: PeerIdProvider,
    deviceDataDao: DeviceDataDao,
    longPressService: LongPressService,
) : KeyEventProcessor {
    /**
     * Built once from the dispatcher's shared flow. That flow has no replay, so key events emitted
     * while nothing collects are not seen here.
     */
    override val keyEventPropagator = KeyEventMappingFlow(buttonProvider.keyEvents)
}
